/*
 * Lists site categories as expandable groups with their sites as children, each child showing a
 * checkbox for its used_tag. Groups come from a managed cursor on the category table, and each
 * group's child cursor is queried on demand by the category's _id. Tapping a child writes the
 * flipped used_tag through the provider, sets the activity result and requeries that group's child
 * cursor so the checkbox is redrawn from the database.
 */
package com.talvenor.news;

import android.app.ExpandableListActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.talvenor.news.store.DBColumns;
import com.mobclick.android.MobclickAgent;

/**
 * 选择站点：分类为组，站点为子项，勾选即订阅
 * 
 * Checking a site sets its used_tag; any change sets the result 1989, on which UNewsMain reloads
 * its grid.
 */
public class UNewsSetSites extends ExpandableListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setsite);
		((TextView) findViewById(R.id.main_title)).setText(R.string.site_add);
		ImageButton back = (ImageButton) findViewById(R.id.nxt);
		back.setImageResource(R.drawable.back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Cursor groups = getContentResolver().query(DBColumns.SiteCtg.CONTENT_URI,
				new String[] { "_id", "ctg_name" }, null, null, null);
		startManagingCursor(groups);
		setListAdapter(new SitesAdapter(this, groups));
	}

	public class SitesAdapter extends SimpleCursorTreeAdapter {

		public SitesAdapter(Context context, Cursor groups) {
			// Only the text columns are mapped here; the group arrow and the child checkbox are
			// bound by hand in the overrides below.
			super(context, groups, R.layout.exp_item_group, new String[] { "ctg_name" },
					new int[] { R.id.exp_group_txt }, R.layout.exp_item_child,
					new String[] { "site_name" }, new int[] { R.id.exp_child_txt });
		}

		// 子项：该分类下的站点，indices 0 _id, 1 site_name, 2 used_tag
		@Override
		protected Cursor getChildrenCursor(Cursor group) {
			// Column 0 of the group cursor is the category _id, matched against each site's
			// site_ctg to pick the sites of that category.
			return getContentResolver().query(DBColumns.MySite.CONTENT_URI,
					new String[] { "_id", "site_name", "used_tag" }, "site_ctg = ?",
					new String[] { group.getString(0) }, null);
		}

		@Override
		protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
			super.bindGroupView(view, context, cursor, isExpanded);
			((ImageView) view.findViewById(R.id.exp_group_img))
					.setImageResource(isExpanded ? R.drawable.arrow_down : R.drawable.arrow_right);
		}

		@Override
		protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
			super.bindChildView(view, context, cursor, isLastChild);
			((CheckBox) view.findViewById(R.id.exp_child_check)).setChecked(cursor.getInt(2) == 1);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		CheckBox check = (CheckBox) v.findViewById(R.id.exp_child_check);
		ContentValues values = new ContentValues();
		// The new value is the opposite of what the checkbox shows, which mirrors the stored tag:
		// checked (1) becomes 0, unchecked becomes 1.
		values.put("used_tag", check.isChecked() ? 0 : 1);
		// id is the tapped child's _id, so the appended-id address limits the update to that one
		// site row.
		getContentResolver().update(ContentUris.withAppendedId(DBColumns.MySite.CONTENT_URI, id), values, null,
				null);
		// Set on every tap and never cleared, so the result stays 1989 even if a second tap
		// restores the original value.
		setResult(1989);
		// 重新读取该组站点，勾选状态随之刷新
		((Cursor) getExpandableListAdapter().getChild(groupPosition, childPosition)).requery();
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
