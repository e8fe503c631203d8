/*
 * Shows one site's article list from the cursor that the Items object in the launching intent
 * supplies, and opens an article on tap. onCreate wires ItemsAdapter and both listeners to that
 * Items, and the adapter reads columns by index, so it depends on the projection order Items
 * returns. The count field caps the rows the adapter reports and grows as the user scrolls to the
 * end. The position field drives volume-key scrolling.
 */
package com.talvenor.news;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvenor.news.data.Items;
import com.talvenor.news.store.DBColumns;
import com.talvenor.news.store.SettingHelper;
import com.mobclick.android.MobclickAgent;

/**
 * 
 * 文章列表
 * 
 * an activity which lists the articles of one site
 * 
 */
public class UNewsStock extends Activity {

	private static final String TAG = "unews stock";

	private Items mItems;

	private ListView list;

	private TextView title_view;
	/**
	 * Assigned at the end of onCreate; the listeners and onKeyDown only run after that, so they
	 * see it set.
	 */
	private Context mContext;

	private int position;

	/** 时间显示用的文字 */
	private String just, time_hour, time_today, time_day;
	/**
	 * Upper limit on the rows the adapter reports: 20 at start, raised to 30, 40, then 50 by the
	 * scroll listener.
	 */
	private int count = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.stock);

		// Must follow setContentView, since the views are looked up in that layout, and must come
		// before setAdapter, which needs list.
		findViews();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mItems = (Items) bundle.getSerializable(Constants.INTENT_OBJECT_ITEMS);

		Cursor cursor = mItems.getCursor(getContentResolver());
		// The activity manages the cursor's lifecycle, deactivating, requerying and closing it
		// along with its own.
		this.startManagingCursor(cursor);
		CursorAdapter theAdapter = new ItemsAdapter(this, cursor);
		//list列表绑定适配器
		list.setAdapter(theAdapter);
		list.setOnItemClickListener(l_list);
		list.setOnScrollListener(l_scroll);
		title_view.setText(mItems.getmSiteName());

		//添加友盟联盟错误反馈和统计
		MobclickAgent.onError(UNewsStock.this);
		MobclickAgent.onEvent(UNewsStock.this, "Site",mItems.getmSiteName());

		//获取时间显示用的资源字符串
		just = this.getString(R.string.time_just);
		time_hour = this.getString(R.string.time_hour);
		time_today = this.getString(R.string.time_today);
		time_day = this.getString(R.string.time_day);
		//获得上下文
		mContext = this;
	}
	
	/**
	 * 获取页面资源文件
	 */
	public void findViews() {
		list = (ListView) findViewById(R.id.list);
		// The list shows this layout in place of rows whenever the adapter reports zero rows.
		LinearLayout tvb = (LinearLayout) findViewById(android.R.id.empty);
		((TextView) tvb.findViewById(R.id.empty_text))
				.setText(R.string.empty_stock);
		list.setEmptyView(tvb);
		title_view = (TextView) findViewById(R.id.main_title);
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
	/**
	 * 监听listScroll变化，变化数据条目20-50
	 * ScrollListener for the list
	 */
	private OnScrollListener l_scroll = new OnScrollListener() {
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		// Only an idle scroll that ends with the last reported row visible raises the cap. Because
		// getCount is capped, the last row is cap-1: with 35 articles at cap 20 that is row 19,
		// which lifts the cap to 30, and notifyDataSetChanged then shows rows 20 to 29.
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE)
					&& (view.getLastVisiblePosition() == (view.getCount() - 1))) {
				if (count < 40) {
					count = count + 10;
					((CursorAdapter) list.getAdapter()).notifyDataSetChanged();
				} else if (count < 50) {
					count = 50;
					((CursorAdapter) list.getAdapter()).notifyDataSetChanged();
				}
			}
		}
	};
	/**
	 * ListView的事件监听，标记已读并打开文章
	 * Item click listener for the list
	 */
	private OnItemClickListener l_list = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			// The row is marked read by its _id first. openItem then reads its columns from the
			// adapter cursor, moved to the tapped row.
			mItems.setReadTAG(mContext,id);
			mItems.openItem(mContext,(Cursor) av.getItemAtPosition(pos));
		}
	};

	/**
	 * ItemsAdapter,数据绑定以及过滤
	 * 
	 * Adapter class for the list
	 */
	public class ItemsAdapter extends CursorAdapter implements Filterable {

		private ContentResolver mcr;

		public ItemsAdapter(Context context, Cursor cursor) {
			super(UNewsStock.this, cursor);
			mcr = context.getContentResolver();
		}

		@Override
		public String convertToString(Cursor cursor) {
			return cursor.getString(cursor
					.getColumnIndex("item_title"));
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// A FilterQueryProvider, if set, replaces the default query. Otherwise a null
			// constraint queries with no selection, and a constraint such as "ab" becomes
			// UPPER(item_title) GLOB ? with argument "AB*", so titles starting with ab match in
			// either case for ASCII letters.
			if (getFilterQueryProvider() != null) {
				return getFilterQueryProvider().runQuery(constraint);
			}

			StringBuilder buffer = null;
			String[] args = null;
			if (constraint != null) {
				buffer = new StringBuilder();
				buffer.append("UPPER(");
				buffer.append("item_title");
				buffer.append(") GLOB ?");
				args = new String[] { constraint.toString().toUpperCase() + "*" };
			}

			return mcr.query(DBColumns.MyItems.CONTENT_URI,
					mItems.getProjection(),
					buffer == null ? null : buffer.toString(), args, null);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView tv = (TextView) view.findViewById(R.id.list_txt);
			TextView tv_date = (TextView) view.findViewById(R.id.list_txt_small);
			ImageView iv = (ImageView) view.findViewById(R.id.list_item_dot);
			// Columns are read by projection index: 2 is item_title, 3 is item_time and 6 is
			// read_tag in both the online and offline projections. A read_tag of 1 gives gray text
			// and a gray dot; anything else gives dark text and a green dot.
			tv.setText(cursor.getString(2));
			if (cursor.getInt(6) == 1) {
				tv.setTextColor(Constants.CGRAY);
				iv.setImageResource(R.drawable.dot_gray);
			} else {
				tv.setTextColor( 0xff363636);
				iv.setImageResource(R.drawable.dot_green);
			}
			tv_date.setText(SystemUtils.formatToShow(cursor.getString(3), just,
							time_hour, time_today, time_day));

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			RelativeLayout ll;
			LayoutInflater li;
			li = LayoutInflater.from(context);
			ll = (RelativeLayout) li.inflate(R.layout.list_item, parent, false);
			TextView tv = (TextView) ll.findViewById(R.id.list_txt);
			TextView tv_date = (TextView) ll.findViewById(R.id.list_txt_small);
			ImageView iv = (ImageView) ll.findViewById(R.id.list_item_dot);
			// CursorAdapter calls bindView after newView for each new row, so the colors and text
			// set in bindView are the ones shown.
			if (cursor.getInt(5) == 1) {
				tv.setTextColor(Constants.CGRAY);
				iv.setImageResource(R.drawable.dot_gray);
			} else {
				tv.setTextColor( 0xff363636);
				iv.setImageResource(R.drawable.dot_green);
			}
			tv.setText(cursor.getString(2));
			tv_date.setText(SystemUtils.formatToShow(cursor.getString(3), just,
					time_hour, time_today, time_day));
			return ll;
		}

		@Override
		public int getCount() {
			int sum;
			// Reports the smaller of the cursor's row count and the cap: 35 rows at cap 20 give
			// 20, and 12 rows give 12 and are logged.
			if (super.getCount() > count) {
				sum = count;
			} else {
				Log.i(TAG, "count:" + super.getCount());
				sum = super.getCount();
			}
			return sum;
		}
	}

	/**
	 * 通过音量键来控制列表的移动
	 * OnKeyDown listener for scrolling the list by
	 * pressing volume up or down
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// scroll the list down, when user presses volume down and settings is true
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				&& SettingHelper.canKeyScroll(mContext)) {
			// This local count is the list's row count, not the row cap field. Volume down moves 5
			// rows and clamps at the last row: position 18 with 20 rows becomes 19.
			int count = list.getCount();
			if (position + 5 >= count) {
				position = count - 1;
			} else {
				position = position + 5;
			}
			// setSelection jumps the list to the chosen row, and returning true consumes the key,
			// so the press does not change the volume.
			list.setSelection(position);
			return true;
		}
		// scroll the list up, when user presses volume up and settings is true
		else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				&& SettingHelper.canKeyScroll(mContext)) {
			// Volume up moves back 5 rows and stops at row 0: position 12 becomes 7, and position
			// 3 becomes 0.
			if (position - 5 <= 0) {
				position = 0;
			} else {
				position = position - 5;
			}
			list.setSelection(position);
			return true;
		}
		// back key
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
