/*
 * Shows a web page in a WebView: the bundled terms page when no "url" extra is given, otherwise
 * the given URL, with userId and loginSignId appended unless "from" is "integral".
 * MyWebChromeClient moves fullscreen video from the page into the fl_video container in landscape,
 * and the page can call back through the androidShare interface. For "oldcourse" pages, a delayed
 * JavaScript call tells the page it runs on Android after each load. Back steps through web
 * history first; when "from" is "ad", it then opens a home screen chosen by roleType.
 */
package com.soldaria.GTclass.student.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.soldaria.GTclass.teacher.activity.THomeActivity;
import com.jaeger.library.StatusBarUtil;

public class ZuowenActivity extends FragmentActivity {
	WebView webview;
	private FrameLayout mLayout;
	/**
	 * Holds the fullscreen video view currently shown, or null. onShowCustomView and
	 * onHideCustomView share it to tell whether fullscreen is active.
	 */
	private View nVideoView;
	ImageView title_left;
	TextView title;
	private String url;
	private String userId, loginSignId, roleType;
	private SharedPrenfenceUtil sp;
	/**
	 * Origin tag from the intent. It decides how the URL is built, whether the load-completion
	 * call is made and where back leads.
	 */
	String from;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明状态栏
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0);
			StatusBarUtil.setLightMode(this);
		} else {
			StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
		}
		setContentView(R.layout.activity_zuowen);
		sp = new SharedPrenfenceUtil(this);
		userId = sp.getStringValue("userId", "");
		loginSignId = sp.getStringValue("loginSignId", "");
		roleType = sp.getStringValue("roleType", "");
		url = getIntent().getStringExtra("url");
		from = getIntent().getStringExtra("from");

		webview = (WebView) findViewById(R.id.webview);
		mLayout = (FrameLayout) findViewById(R.id.fl_video);

		title_left = (ImageView) findViewById(R.id.title_left);
		title = (TextView) findViewById(R.id.title);
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		initWebView();

	}

	/**
	 * Query parameters are appended by plain concatenation. For "oldcourse" the URL must already
	 * contain a query, so "page?id=5" becomes "page?id=5&userId=u&loginSignId=s". Otherwise a new
	 * query is started, so "page" becomes "page?userId=u&loginSignId=s".
	 */
	private void initWebView() {
		if (TextUtils.isEmpty(url)) {
			title.setText("使用条款");
			webview.loadUrl("file:///android_asset/yinsi/rule.html");
		} else {
			if (TextUtils.equals(from, "integral")) {
				webview.loadUrl(url);
			} else if (TextUtils.equals(from, "oldcourse")) {
				webview.loadUrl(url + "&userId=" + userId + "&loginSignId=" + loginSignId);
				Log.e("sssssss", url);
			} else {
				webview.loadUrl(url + "?userId=" + userId + "&loginSignId=" + loginSignId);

			}
			Log.e("url", url);
		}

		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new MyWebChromeClient());

		webview.getSettings().setAppCacheEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);

		//添加js交互接口类，并起别名 androidShare
		webview.addJavascriptInterface(new JsToJava(), "androidShare");
		webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// setMediaPlaybackRequiresUserGesture exists from API 17, so the check keeps it off older
		// devices; with false, page media may start without a tap.
		if (Build.VERSION.SDK_INT > 16) {
			webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
		webview.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Returning false keeps every link navigation inside this WebView.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The page's own title replaces the toolbar title only when it is non-empty, so
				// the terms page keeps its preset title if it has none.
				String title_text = view.getTitle();
				if (!TextUtils.isEmpty(title_text)) {
					title.setText(title_text);
				}
				webWhetherLoadSuccess();
			}

			@Nullable
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String request) {
				WebResourceResponse webResourceResponse = null;
				// A URL with any other scheme is handed to the system with ACTION_VIEW and this
				// activity finishes; null is returned in that case.
				if (request.startsWith("http") || request.startsWith("https") || request.startsWith("file")) { //http、https和file之外的协议都拦截
					webResourceResponse = super.shouldInterceptRequest(view, request);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request));
					startActivity(intent);
					finish();
				}
				return webResourceResponse;
			}


		});
	}


	//返回键返回
	@Override
	public void onBackPressed() {
		// Web history comes first. Then, only when from is "ad", a new home screen is opened
		// (HomeActivity when roleType is "26946", THomeActivity otherwise) and this one finishes.
		// Every other case uses the default back behaviour.
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			if (!TextUtils.isEmpty(from) && TextUtils.equals("ad", from)) {
				if (TextUtils.equals(roleType, "26946")) {
					Intent intent = new Intent(ZuowenActivity.this, HomeActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(ZuowenActivity.this, THomeActivity.class);
					startActivity(intent);
					finish();
				}

			} else {
				super.onBackPressed();
			}


		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	protected void onDestroy() {
		// The WebView is detached from its parent before destroy is called on it.
		if (webview != null) {
			if (webview.getParent() != null) {
				((ViewGroup) webview.getParent()).removeView(webview);
			}
			webview.destroy();
		}
		super.onDestroy();
	}

	/*
	* 点击处理全屏点击事件js代码
	* */
	private String BrowserJsInject() {
		// When loaded into the WebView, this runs the page's fullScreen_ function; it is used
		// after the page reports "success".
		return "javascript:fullScreen_()";
	}

	class MyWebChromeClient extends WebChromeClient {
		private CustomViewCallback customViewCallback;


		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			// Only one custom view is shown at a time, so a second request is hidden through its
			// own callback right away.
			if (nVideoView != null) {
				callback.onCustomViewHidden();
				return;
			}
			webview.setVisibility(View.INVISIBLE);
			nVideoView = view;
			customViewCallback = callback;
			mLayout.addView(nVideoView);
			mLayout.setVisibility(View.VISIBLE);
			mLayout.bringToFront();
			//设置横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// Landscape and FLAG_FULLSCREEN set here are undone in onHideCustomView.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		@Override
		public void onHideCustomView() {
			if (nVideoView == null) {
				return;
			}
            /*
			如果视频已经全屏了,非全屏播放状态是不执行的
			 */

			//设置正常方向
			try {
				//添加try catch 解决部分手机上出现自定义view过期了 导致异常问题
				customViewCallback.onCustomViewHidden();
			} catch (Exception e) {

			}

			webview.setVisibility(View.VISIBLE);
			nVideoView.setVisibility(View.GONE);
			mLayout.removeView(nVideoView);
			nVideoView = null;
			mLayout.setVisibility(View.GONE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            /*
            这两行使支持软件支持键
             */
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			// Clears only the fullscreen bit and keeps the other window flags.
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * 处理js 与Android 交互回调类
	 */
	private class JsToJava {
		@JavascriptInterface //设置允许js调用
		public void jsMethod(final String paramFromJS) {
			//获得js传递过来的参数
			if (paramFromJS.equals("success")) {
				// JavaScript interface methods are called off the UI thread, so the WebView call
				// is posted to it.
				webview.post(new Runnable() {
					@Override
					public void run() {
						//回调js 进入全屏
						webview.loadUrl(BrowserJsInject());
					}
				});
			} else if (paramFromJS.equals("fail")) {
				ToastUtil.showShortToast(ZuowenActivity.this, "文件不存在!");
			} else {
				// Any value other than "success" or "fail" triggers the same load-completion call
				// as onPageFinished.
				webWhetherLoadSuccess();
			}

		}
	}

	/**
	 * Only for "oldcourse": 500 ms later this calls the page's _videoJsLoadCompletion with
	 * "android"; other origins do nothing.
	 */
	private void webWhetherLoadSuccess() {
		if (!TextUtils.isEmpty(from) && (TextUtils.equals(from, "oldcourse"))) {
			webview.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.e("ZuowenActivity", "webWhetherLoadSuccess");
					webview.loadUrl("javascript:_videoJsLoadCompletion(\"android\")");
				}
			}, 500);
		}
	}
}
