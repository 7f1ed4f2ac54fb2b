/*
 * Shows the privacy-policy prompt as a full-screen window. The landing page loads into a WebView,
 * and the content stays invisible until the page has finished loading. Tapping agree stores
 * privacy_policy = true under USER_INFO and closes the screen. The back key is swallowed, so only
 * agreeing or a main-frame load error closes the screen. In-page navigation is blocked, and the
 * page opens the policy and contract pages in MyWebActivity through the "privacyPolicy" JavaScript
 * bridge.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ServerConfig;

import java.util.ArrayList;

public class PrivacyPolicyDialogActivity extends AppCompatActivity {
    private Context context;
    private WebView webView;
    private LinearLayout contentLayout;
    private Button agreeButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy_policy);
        context = this;
        webView = (WebView) findViewById(R.id.webview);
        agreeButton = (Button) findViewById(R.id.agree_use_bt);
        contentLayout = (LinearLayout) findViewById(R.id.li);
        Window window = getWindow();
        // Width and height are forced to MATCH_PARENT so the window fills the screen.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        initView();
        // INVISIBLE keeps the layout space; onPageFinished reveals the content.
        contentLayout.setVisibility(View.INVISIBLE);
        webView.loadUrl(ServerConfig.getInstance().getMobileUrl() + "/home/PrivacyPolicyLanding_android?source=android");
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The consent flag is written before finish, so it is already stored when the
                // screen closes.
                PrefsStore.putBoolean("USER_INFO", context, "privacy_policy", true);
                PrivacyPolicyDialogActivity.this.finish();
            }
        });
    }

    public void initView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop, mixed-content compatibility mode applies to pages loaded over HTTPS.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        // No cache, so each opening fetches the page again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        // This later NORMAL setting replaces the SINGLE_COLUMN set above.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollContainer(false);
        // Exposes the @JavascriptInterface methods of PrivacyPolicyJsInterface to page scripts as
        // privacyPolicy.
        webView.addJavascriptInterface(new PrivacyPolicyJsInterface(), "privacyPolicy");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so that page is not displayed.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from following any link. The page stays put,
                // and other pages open only through the bridge.
                return true;
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the main page closes the screen, which leaves the consent flag
                // unset. Errors on sub-resources are ignored.
                if (request.isForMainFrame()) {
                    PrivacyPolicyDialogActivity.this.finish();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                contentLayout.setVisibility(View.VISIBLE);
            }
        });
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs on every layout change. It searches the window for views whose text
                // contains this fixed string and hides the first match found.
                ArrayList views = new ArrayList<>();
                PrivacyPolicyDialogActivity.this.getWindow().getDecorView().findViewsWithText(views, "QQ浏览器", View.FIND_VIEWS_WITH_TEXT);
                if (views != null && views.size() > 0) {
                    View view = (View) views.get(0);
                    view.setVisibility(View.GONE);
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // WebView debugging is turned on only when the app's debuggable flag is set.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        }
    }

    /**
     * An inner class, so its methods use the outer activity's context and startActivity to open
     * MyWebActivity.
     */
    class PrivacyPolicyJsInterface {
        @JavascriptInterface
        public void protectPolicy() {
            Intent intent = new Intent(context, MyWebActivity.class);
            intent.putExtra("web_url", ServerConfig.getInstance().getMobileUrl() + "/home/privacypolicy?source=android");
            startActivity(intent);
        }

        @JavascriptInterface
        public void contractPolicy() {
            Intent intent = new Intent(context, MyWebActivity.class);
            intent.putExtra("web_url", ServerConfig.getInstance().getMobileUrl() + "/home/Contract_android?source=android");
            startActivity(intent);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the press and the release of the back key are consumed; every other key passes
        // through.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
