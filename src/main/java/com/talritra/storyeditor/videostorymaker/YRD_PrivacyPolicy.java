/*
 * Shows the privacy policy bundled in the app's assets in a WebView. A progress dialog appears
 * when each page starts loading and is dismissed when it finishes. Back reopens
 * YRD_SettingsActivity and closes this screen, because the settings screen finishes itself when it
 * opens this one.
 */
package com.talritra.storyeditor.videostorymaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class YRD_PrivacyPolicy extends Activity {

    WebView webView;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_activity_privacy_policy);

        // The fullscreen flag hides the status bar on this screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        webView = findViewById(R.id.web);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressDialog.show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl("file:///android_asset/privacy.html");
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), YRD_SettingsActivity.class));
       finish();
   }
}
