/*
 * Screen that lists every library hall from the shared MainActivity.allLibrariesInfo as arrow
 * rows, with a room web page below them. onAttach keeps the context that onCreateView later uses
 * to build the rows. Tapping a row opens a LibraryInfoFragment for that hall in the activity's
 * main container. The web page address is the network base URL with a fixed page name appended.
 */
package com.soltavex.nlpi.view.library_info;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.module.library_info.LibraryHallInfo;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.view.items.ItemWithRightArrowView;

public class LibrariesInfoMainFragment extends Fragment {
    private static final String ARG_KEY_ALL_LIBRARIES_INFO = "arg_key_all_libraries_info";

    public static final String TAG = "fragment_tag_museum_info_main";

    private Context mContext;
    private ProgressDialog mProgressDialog;
    /**
     * This instance field is initialised when the fragment object is created, so it uses whatever
     * base URL NetworkManager returns at that moment.
     */
    private String ROOM_URL = NetworkManager.getBaseUrl() + "DVDS_app.asp";

    public static LibrariesInfoMainFragment newInstance() {
        return new LibrariesInfoMainFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for building rows in onCreateView, since onAttach runs before view
        // creation in the fragment lifecycle.
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_libraries_info_main, container, false);

        LinearLayout linearLayout = view.findViewById(R.id.fragment_libraries_info_main_ll);

        // When the shared data is null, the list stays empty and only the web page is shown.
        if (MainActivity.allLibrariesInfo != null) {
            for (final LibraryHallInfo hallInfo : MainActivity.allLibrariesInfo.getLibraryHallInfos()) {
                // Rows use the code constructor, so their title comes from setTitleText. Each
                // click listener captures its own hall through the final loop variable.
                ItemWithRightArrowView itemWithRightArrowView = new ItemWithRightArrowView(mContext);
                itemWithRightArrowView.setTitleText(hallInfo.getTitle());
                itemWithRightArrowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openFragmentPage(hallInfo);
                    }
                });

                // Rows are appended in the order getLibraryHallInfos returns them.
                linearLayout.addView(itemWithRightArrowView);
            }
        }

        //----------------------------------------//
        // #Room web page
        //----------------------------------------//
        WebView webView = view.findViewById(R.id.fragment_libraries_info_main_room_wv);
        // Setting a WebViewClient keeps links followed from the page inside this WebView instead
        // of handing them to another app. Both overrides only call super.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // The page may run scripts, and the mixed content mode lets an HTTPS page also load HTTP
        // subresources.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.loadUrl(ROOM_URL);

        return view;
    }

    private void openFragmentPage(LibraryHallInfo libraryHallInfo) {
        Fragment addFragment = LibraryInfoFragment.newInstance(libraryHallInfo);
        // Replaces the content of activity_main_fl with the detail page under
        // LibraryInfoFragment.TAG, through the shared AnimationFragmentManager.
        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.activity_main_fl, addFragment, LibraryInfoFragment.TAG);
    }
}
