/*
 * Shows the page named by the "web_url" extra in a WebView and lets that page drive native screens
 * through two JavaScript bridges, "web" and "bank". initViews must run before initData, because
 * initData hides topBarView and loads into webView. Links on the starting page's host stay in the
 * WebView, and every other link goes to an outside viewer. getBankInfo and getApplyCardResult
 * share the static finishOnConfirm flag: the first clears it, and the dialog's confirm button then
 * routes onward instead of finishing and sets it back to true.
 */
package com.qk365.qkpay.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.util.LogUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.pay.AppPaths;

public class MyWebActivity extends QkActivity {


	/**
	 * Static, so every instance of this class shares one value; true means the result dialog's
	 * confirm button only finishes this screen.
	 */
	private static boolean finishOnConfirm = true;
	private TopbarView topBarView;
	private WebView webView;
	private Context activityContext;
	/**
	 * Host of the first loaded URL. It stays null until initData sets it, and while it is null
	 * every link is handed out, because equalsIgnoreCase(null) is false.
	 */
	private String trustedHost;

	@Override
	public void initViews() {
		topBarView = (TopbarView) findViewById(R.id.top_bar_view);
		webView = (WebView) findViewById(R.id.web_wv);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling ends the load on any certificate error rather than proceeding.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String host = Uri.parse(url).getHost();
				// Example: if the start URL's host is host A, a link to the same host in upper
				// case stays here because the match ignores case; a link to host B, or one with no
				// host, opens through ACTION_VIEW. Returning true means the WebView does not load
				// the URL on its own.
				if (host != null && host.equalsIgnoreCase(trustedHost)) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
			}
		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// Pages reach these objects as window.web and window.bank, and can call only their
		// @JavascriptInterface methods.
		webView.addJavascriptInterface(new NavJsInterface(), "web");
		webView.addJavascriptInterface(new BankJsInterface(), "bank");

		webSettings.setSaveFormData(true); 
		webSettings.setSavePassword(true); 
		webSettings.setSupportZoom(true); 
		webSettings.setBuiltInZoomControls(true); 
		webSettings.setDefaultTextEncodingName("UTF-8");

		webView.requestFocus(View.FOCUS_DOWN);
		if (Build.VERSION.SDK_INT >= 21) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}

	@Override
	public void initData() {
		activityContext = this;
		topBarView.setVisibility(View.GONE);
		// With no extras nothing is loaded and the page stays blank.
		if (getIntent().getExtras() != null) {
			String webUrl = getIntent().getStringExtra("web_url");
			LogUtil.writeToFile("[-------request--webUrl---------]:" + webUrl,  AppPaths.Logs.logDir, "qk_api_log.txt");
			if (webUrl != null) {
				// Records the start host for the link check in shouldOverrideUrlLoading.
				trustedHost = Uri.parse(webUrl).getHost();
			}
			webView.loadUrl(webUrl);
		}
	}

	@Override
	public void addListeners() {
		topBarView.setTopBarClickListener(topbarListener);

	}

	ButtonClickListener topbarListener = new ButtonClickListener() {

		@Override
		public void rightButtonClick() {

		}

		@Override
		public void leftButtonClick() {
			finish();
		}

	};

	@Override
	public int getLayoutId() {
		return R.layout.my_web;
	}


	class NavJsInterface{
		@JavascriptInterface
		public void back(){
			finish();
		}

		@JavascriptInterface
		public void checkAccountAmount(){
			// getIntent() hands back the same Intent object each time, so this setClass also
			// retargets it for later bridge calls; the launching extras go along to
			// AmountDetailActivity.
			Intent intent = getIntent();
			intent.setClass(activityContext, AmountDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	class BankJsInterface{

		@JavascriptInterface
		public void getBankInfo(String bankname, String accountname, String accountnumber, String mobile){

			// Saves registration status 3 under "USER_INFO" and also passes it forward as the
			// RegStatus extra, along with the bank details from the page.
			PrefsStore.putInt("USER_INFO", activityContext, "reg_status", 3);

			Intent intent = getIntent();
			intent.putExtra("RegStatus", 3);

			intent.putExtra("HuaruiRegFlag", true);
			intent.setClass(activityContext, SignConfirmActivity.class);
			intent.putExtra("bank_account_mobile", mobile);
			intent.putExtra("bank_account_number", accountnumber);
			intent.putExtra("bank_account_name", accountname);
			intent.putExtra("bank_name", bankname);
			startActivity(intent);
			// The next getApplyCardResult confirm now routes onward instead of finishing.
			finishOnConfirm = false;
		}

		@JavascriptInterface
		public void registerFail(){
			Intent intent = getIntent();
			intent.setClass(activityContext, RegisterOperationalStateActivity.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void getApplyCardResult(String msg){
			// Bridge methods run off the UI thread, so the dialog is built through runOnUiThread.
			runOnUiThread(() -> new AlertDialog.Builder(activityContext).setTitle("温馨提示").setMessage(msg).setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if(finishOnConfirm){
						finish();
					}else{
						Intent intent = getIntent();
						// With ISFROMTHIRD set, a need_money above zero (say 12.5) retargets the
						// intent to RechargeActivity; with 0 or no extra it starts whatever class
						// the shared intent last received, such as SignConfirmActivity after
						// getBankInfo. Without ISFROMTHIRD, MainActivity opens. Both branches
						// reset the flag to true.
						if(getIntent().getBooleanExtra("ISFROMTHIRD", false)){
							if(intent.getDoubleExtra("need_money", 0.00) > 0){
								intent.setClass(activityContext, RechargeActivity.class);
							}
							startActivity(intent);
							finishOnConfirm = true;
						}else{
							Intent mIntent = new Intent(activityContext, MainActivity.class);
							startActivity(mIntent);
							finishOnConfirm = true;
						}
					}
				}
			}).show());
		}
	}

}
