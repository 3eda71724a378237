/*
 * Shows a web page inside the app under an action bar with the given title. Links open in the
 * same view; back goes back in the page history first and then leaves the page.
 */
package com.soltavex.nlpi.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.R;

/**
 * Shows a web page in a WebView under a custom action bar that carries a title. newInstance stores
 * the title and URL in the fragment arguments, and onCreateView reads them back, so the fragment
 * is meant to be created through newInstance. JavaScript is enabled, and a plain WebViewClient
 * keeps followed links inside the view. The action bar's back button first steps back through the
 * page history and then pops the activity's fragment back stack.
 */
public class WebViewFragment extends Fragment {

    public static final String TAG = "fragment_tag_web_view_fragment";

    private static final String ARG_KEY_TITLE = "arg_key_title";
    private static final String ARG_KEY_URL = "arg_key_url";

    public static WebViewFragment newInstance(String title, String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_TITLE, title);
        args.putString(ARG_KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        ((TextView) view.findViewById(R.id.fragment_web_view_tv_action_bar_title)).setText(getArguments().getString(ARG_KEY_TITLE));

        final WebView webView = view.findViewById(R.id.fragment_web_view_wv);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a client set, a clicked link would be handed to another app instead of loading
        // here.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(ARG_KEY_URL));

        // The WebView is captured from onCreateView, so each back press checks the history of the
        // page shown now.
        view.findViewById(R.id.fragment_web_view_fl_action_bar_back).setOnClickListener(v -> {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return view;
    }
}
