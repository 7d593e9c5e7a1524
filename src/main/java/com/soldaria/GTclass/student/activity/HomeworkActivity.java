/*
 * Opens a web page given by the url extra inside an in-app WebView, with the stored session's
 * userId and loginSignId added as query parameters. The title bar shows the loaded page's title.
 * Both the back arrow and the back key walk the page history before the screen closes.
 */
package com.soldaria.GTclass.student.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.jaeger.library.StatusBarUtil;

/**
 * 点评作业: the homework web page from the "url" extra, opened for the logged-in user the way
 * ZuowenActivity opens its pages (userId and loginSignId appended to the url).
 */
public class HomeworkActivity extends FragmentActivity {
	private WebView webview;
	private ImageView title_left;
	private TextView title;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明状态栏
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// From API 23 the status bar is the theme colour with dark icons; older releases use
			// the second colour with an alpha of 112.
			StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0);
			StatusBarUtil.setLightMode(this);
		} else {
			StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
		}
		setContentView(R.layout.activity_homework);
		webview = (WebView) findViewById(R.id.webview);
		title_left = (ImageView) findViewById(R.id.title_left);
		title = (TextView) findViewById(R.id.title);
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		url = getIntent().getStringExtra("url");
		// An empty or missing url ends the screen with a toast, and the return keeps the rest of
		// onCreate from running on a finishing activity.
		if (TextUtils.isEmpty(url)) {
			ToastUtil.showShortToast(getApplicationContext(), "地址错误");
			finish();
			return;
		}
		SharedPrenfenceUtil sp = new SharedPrenfenceUtil(this);
		// Both values fall back to "" when no session is stored, and are then appended as empty
		// parameters.
		String userId = sp.getStringValue("userId", "");
		String loginSignId = sp.getStringValue("loginSignId", "");

		// JavaScript and DOM storage are switched on for the page's own scripts.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		// Links stay in this page; the page's own title replaces "点评作业" once loaded.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				String title_text = view.getTitle();
				if (!TextUtils.isEmpty(title_text)) {
					title.setText(title_text);
				}
			}
		});
		// The separator depends on an existing query: "page?id=5" becomes "page?id=5&userId=…",
		// while "page" becomes "page?userId=…".
		webview.loadUrl(url + (url.contains("?") ? "&" : "?") + "userId=" + userId + "&loginSignId=" + loginSignId);
	}

	//返回键先返回网页历史
	@Override
	public void onBackPressed() {
		// The back arrow also lands here, so it steps back through web history too.
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is torn down before the activity's own teardown.
		webview.destroy();
		super.onDestroy();
	}
}
