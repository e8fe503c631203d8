/*
 * Loads an article page into a WebView, taking picture loading, zoom buttons and keep-screen-on
 * from the saved settings, and lets the reader toggle whether the article is collected. With no
 * Article in the intent it loads the bare address and hides the collect button. A tap only flips
 * isCollected and the button image, except that an article with no stored id must first be stored
 * through collection(). The final state is handed to the Article in onDestroy.
 */
package com.talvenor.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talvenor.news.data.Article;
import com.talvenor.news.store.SettingHelper;
import com.mobclick.android.MobclickAgent;

/**
 * 阅读界面：显示文章页面，收藏与取消收藏
 * 
 * Shows an Article's page ("article_object"), or a page by its address alone ("item_url").
 */
public class UNewsReader extends Activity {

	private WebView webview;
	private ImageButton collection;
	private Article mArticle;
	/** 当前是否收藏 */
	private boolean isCollected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reader);
		webview = (WebView) findViewById(R.id.webview);
		// 阅读设置
		WebSettings settings = webview.getSettings();
		settings.setLoadsImagesAutomatically(SettingHelper.canLoadPic(this));
		settings.setBuiltInZoomControls(SettingHelper.canShowBtn(this));
		webview.setKeepScreenOn(SettingHelper.canKeepScreenOn(this));
		collection = (ImageButton) findViewById(R.id.collection);

		mArticle = (Article) getIntent().getSerializableExtra(Constants.INTENT_OBJECT_ARTICLE);
		// Without an Article there is nothing to collect, so the button is hidden and the early
		// return skips title, saved-page and collect handling.
		if (mArticle == null) {
			collection.setVisibility(View.GONE);
			webview.loadUrl(getIntent().getStringExtra("item_url"));
			return;
		}
		((TextView) findViewById(R.id.main_title)).setText(mArticle.getmTitle());
		// An article with no saved page gets a page-missing message from the string resources
		// instead.
		if (mArticle.hasArticle()) {
			webview.loadUrl(mArticle.getFilePath());
		} else {
			webview.loadData(getString(R.string.empty_page), "text/html", "utf-8");
		}
		isCollected = mArticle.isCollectedArticle(this);
		showCollection();
		collection.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (isCollected) {
					isCollected = false;
					Toast.makeText(UNewsReader.this, R.string.toast_cancel, Toast.LENGTH_SHORT).show();
				} else if (mArticle.getStoredId() == null && !mArticle.collection(UNewsReader.this)) {
					Toast.makeText(UNewsReader.this, R.string.toast_clt_fail, Toast.LENGTH_SHORT).show();
				} else {
					isCollected = true;
					Toast.makeText(UNewsReader.this, R.string.toast_clt_suc, Toast.LENGTH_SHORT).show();
				}
				// Redrawn after every branch, so the image always matches isCollected.
				showCollection();
			}
		});
	}

	private void showCollection() {
		collection.setImageResource(isCollected ? R.drawable.shoucang_on : R.drawable.shoucang);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mArticle is null only in the address-only case, which has no collected state to hand
		// back.
		if (mArticle != null) {
			mArticle.onDestroy(this, isCollected);
		}
	}
}
