/*
 * Shows one of three web pages in a WebView, chosen by a string extra under the key "what" that
 * callers such as SettingActivity set to one of the three type constants. onCreate reads that
 * extra, uses it as the toolbar title and binds the views, then setupWebView installs a client and
 * loads the matching URL from CustomApp. The progress bar is hidden when a page finishes and shown
 * again when a link is followed inside the view. Back steps through the WebView's history before
 * closing the screen.
 */
package com.belrerix.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.CustomApp;

import com.ncrypt.helo.video.status.R;

public class PrivacyPolicy extends BaseAct {
    /**
     * Intent extra key whose value must equal one of the three type constants below; the same
     * value becomes the toolbar title.
     */
    public static String pageTypeExtra = "what";
    public static String privacyPolicyType = "Privacy Policy";
    public static String termsOfUseType = "Terms Of Use";
    public static String communityStandardsType = "Community Content Standards";
    /**
     * Extra value from the intent; if it is null or matches none of the type constants,
     * setupWebView loads no page.
     */
    public String pageType;
    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public void onBackPressed() {
        // Back steps through pages opened inside the WebView before leaving the screen.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        this.pageType = getIntent().getStringExtra(pageTypeExtra);
        setupToolbar(this.pageType);
        showBackButton();
        this.webView = (WebView) findViewById(R.id.webViewPrivacy);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBarPrivacy);
        // Must run after webView and progressBar are assigned, since the client callbacks and the
        // initial load use both.
        setupWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView() {
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                PrivacyPolicy.this.progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Phone, message and mail links are handed to other apps
                if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mailto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                    PrivacyPolicy.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Other links load inside this same WebView; returning true tells the WebView the
                // app has already handled the navigation.
                view.loadUrl(url);
                PrivacyPolicy.this.progressBar.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        // equals is called on the constant, so a null pageType falls through every branch without
        // throwing.
        if (privacyPolicyType.equals(this.pageType)) {
            this.webView.loadUrl(CustomApp.getPri());
        } else if (termsOfUseType.equals(this.pageType)) {
            this.webView.loadUrl(CustomApp.getTerm());
        } else if (communityStandardsType.equals(this.pageType)) {
            this.webView.loadUrl(CustomApp.getStandard());
        }
    }
}
