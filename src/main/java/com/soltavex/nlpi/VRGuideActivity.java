/*
 * Shows an exhibit's VR view: the web page whose address comes in the arg_key_vr_url extra,
 * full screen under a back bar.
 */
package com.soltavex.nlpi;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;


public class VRGuideActivity extends BaseActivity {

    private static final String ARG_KEY_VR_URL = "arg_key_vr_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vr_guide);
        findViewById(R.id.activity_vr_guide_fl_action_bar_back).setOnClickListener(v -> finish());

        WebView webView = findViewById(R.id.activity_vr_guide_wv);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(ARG_KEY_VR_URL));
    }
}
