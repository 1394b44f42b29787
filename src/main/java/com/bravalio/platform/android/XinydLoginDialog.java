/*
 * Shows a full-screen translucent dialog that hosts a WebView on mUrl, with a spinner until a page
 * finishes loading. Page scripts talk back through the object exposed as callbackInterface. Every
 * outcome dismisses the dialog and reports a code: to mDialogListener when one was given,
 * otherwise to Xinyd.XYD_WEB_LOGIN_DIALOG_LISTENER with a null third argument. Page errors report
 * -10, a script close -11, a confirmed back -12 and cancelling the spinner -13; xydWebLogin first
 * saves the XYD_UTMP cookie and then forwards the page's own retcode and retmsg.
 */
package com.bravalio.platform.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Xinyd.DialogListener;
import com.bravalio.platform.android.model.XinydEntity;
import com.bravalio.platform.android.util.XinydToastUtil;
import com.bravalio.platform.android.util.XinydUtil;

import java.io.IOException;

/**
 * <p>
 * This file is the dialog for login .
 * </p>
 */
@SuppressLint("JavascriptInterface")
public class XinydLoginDialog extends Dialog {

	/**
	 * Used as the prefix of synCookies' log message.
	 */
	private static final String TAG = "com.bravalio.platform.android.XinydLoginDialog";

	private WebView mWebView;

	private ProgressDialog mSpinner;
	private FrameLayout mContent;
	private String mUrl;// 弹出网页的url
	private Context mContext;// 当前调用对象的上下文

	/**
	 * Null when the two-argument constructor is used, which makes every callback fall back to
	 * Xinyd.XYD_WEB_LOGIN_DIALOG_LISTENER.
	 */
	private DialogListener mDialogListener;

	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);

	public XinydLoginDialog(Context context, String url) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mUrl = url;
		mContext = context;
	}

	public XinydLoginDialog(Context context, String url,
			final DialogListener dialogListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mContext = context;
		mUrl = url;
		mDialogListener = dialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Panning keeps the focused web field visible when the keyboard opens, without resizing
		// the WebView.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// The spinner appears before the WebView is built and stays until onPageFinished dismisses
		// it.
		mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");

		// 点击空白处别的地方，造成对话框退出
		mSpinner.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				// Cancelling the spinner also closes the login dialog, so the user never sees a
				// half-loaded page.
				XinydLoginDialog.this.dismiss();
				if (mDialogListener != null)
					mDialogListener.onComplete(-13, "cancle");
				else if (Xinyd.XYD_WEB_LOGIN_DIALOG_LISTENER != null)
					Xinyd.XYD_WEB_LOGIN_DIALOG_LISTENER.onComplete(-13,
							"cancle", null);
			}

		});

		mSpinner.show();

		// Requested before addContentView, since window features must be set before content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContent = new FrameLayout(getContext());

		// Must follow the creation of mContent, because setupWebView adds its container into
		// mContent.
		setupWebView();
		addContentView(mContent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	private class XinydWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps every link inside this WebView instead of handing it to
			// another app.
			return false;
		}


		@Override
		public void onReceivedError(WebView webView, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(webView, errorCode, description, failingUrl);
			// The dialog is closed and -10 is reported, so the caller learns of the failure rather
			// than seeing a blank page.
			XinydLoginDialog.this.dismiss();
			if (mDialogListener != null)
				mDialogListener
						.onComplete(-10, "network received error");
			else if (Xinyd.XYD_WEB_LOGIN_DIALOG_LISTENER != null) {
				Xinyd.XYD_WEB_LOGIN_DIALOG_LISTENER
						.onComplete(-10, "Network received error", null);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mSpinner.dismiss();
			mContent.setBackgroundColor(Color.TRANSPARENT);
			// The WebView was created invisible, so the page appears only once loading has
			// finished.
			mWebView.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * 
	 * 功能：初始化WEBVIEW
	 * 
	 */
	private void setupWebView() {

		LinearLayout webViewContainer = new LinearLayout(getContext());
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(true);
		mWebView.setWebViewClient(new XinydWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Scripts in the loaded page reach the methods of JavaScriptInterface as
		// window.callbackInterface.
		mWebView.addJavascriptInterface(new JavaScriptInterface(),
				"callbackInterface");
		mWebView.setLayoutParams(FILL);
		mWebView.setVisibility(View.INVISIBLE);
		// Turns off the WebView's prompt to save typed passwords.
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.loadUrl(mUrl);
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);

	}

	/**
	 * 
	 * 功能：保存cookie
	 */
	private void synCookies(Context context, String url) {

		// Takes the value after the first '=' of the entry holding XYD_UTMP=; a later matching
		// entry overwrites an earlier one. For example, "a=1; XYD_UTMP=abc" yields "abc", which is
		// saved under "xyd_utmp_" plus Xinyd.SERVICE_LOCATION. When no entry matches, nothing is
		// saved.
		CookieManager cookieManager = CookieManager.getInstance();

		String cookieStr = cookieManager.getCookie(url);
		String value = "";
		if (cookieStr != null && !"".equals(cookieStr)) {
			String result[] = cookieStr.split(";");
			for (String temp : result) {
				if (temp.contains("XYD_UTMP=")) {
					int index = temp.indexOf("=");
					value = temp.substring((index + 1));
				}
			}
		}
		if (!"".equals(value)) {
			try {
				XinydUtil.saveData(context, "xyd_utmp_"
						+ Xinyd.SERVICE_LOCATION, value);
			} catch (IOException e) {
				XinydUtil.logd(TAG + "@synCookies", ":IOException"
						+ e.getMessage());
			}
		}

	}

	/**
	 * class JavaScriptInterface
	 * 
	 * 功能：JAVASCRIPT调用本地JAVA接口
	 * 
	 */
	final class JavaScriptInterface {
		public JavaScriptInterface() {
		}

		/**
		 * Lets the page close the dialog itself; this is reported as -11.
		 */
		public void xydClose() {
			XinydLoginDialog.this.dismiss();
			if (mDialogListener != null)
				mDialogListener.onComplete(-11, "Xinyd close");
			else if (Xinyd.XYD_WEB_LOGIN_DIALOG_LISTENER != null) {
				Xinyd.XYD_WEB_LOGIN_DIALOG_LISTENER.onComplete(-11,
						"Xinyd close", null);
			}

		}

		public void xydWebLogin(String data) {
			// The cookie is read for mUrl, the URL first loaded, not for whichever page is showing
			// now.
			synCookies(mContext, mUrl);
			XinydLoginDialog.this.dismiss();
			// XinydEntity parses the page's data string into the retcode and retmsg that are
			// passed on unchanged.
			XinydEntity entity = new XinydEntity(data);
			int retcode = entity.getRetcode();
			String retmsg = entity.getRetmsg();
			if (mDialogListener != null) {
				mDialogListener.onComplete(retcode, retmsg);
			} else if (Xinyd.XYD_WEB_LOGIN_DIALOG_LISTENER != null) {
				Xinyd.XYD_WEB_LOGIN_DIALOG_LISTENER.onComplete(retcode, retmsg, null);
			}

		}

		public void XinydShowMessage(String text) {
			// Lets the page show a native toast with its own text.
			XinydToastUtil.showMessage(mContext, text);
		}

		public void XinydAutoRegist() {

		}

		public void fbappLogin() {

		}
	}

	public void onBackPressed() {
		// The back key asks for confirmation instead of closing at once. Confirming dismisses the
		// dialog and reports -12; cancelling leaves the dialog open with no callback.
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
		mBuilder.setTitle("您确定要离开吗");
		mBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						XinydLoginDialog.this.dismiss();
						if (mDialogListener != null) {
							mDialogListener.onComplete(-12, "onBackPressed");
						} else if (Xinyd.XYD_WEB_LOGIN_DIALOG_LISTENER != null) {
							Xinyd.XYD_WEB_LOGIN_DIALOG_LISTENER.onComplete(-12,
									"onBackPreessed", null);
						}
					}
				});
		mBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						return;
					}
				});
		mBuilder.create().show();

	}
}
