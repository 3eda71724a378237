/*
 * Builds the links screen from two fixed entries and one row for each entry in the shared
 * MainActivity.NLPILinks list. The reader entry launches the installed reader package, or opens
 * its store page when the package is not installed. The chat entry opens a fixed URL through
 * ACTION_VIEW. List rows either open their URL in an external viewer or push a WebViewFragment
 * through openFragmentPage. mContext is captured in onAttach, and onCreateView uses it for the
 * package manager and for building rows.
 */
package com.soltavex.nlpi.view.links;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.module.link.NLPILink;
import com.soltavex.nlpi.view.WebViewFragment;
import com.soltavex.nlpi.view.items.ItemWithRightArrowView;

public class LinksMainFragment extends Fragment {

    public static final String TAG = "fragment_tag_links_main";

    // ARG_KEY
    private static final String ARG_KEY_LINKS = "arg_key_links";

    // Content
    private static final String NLPI_LINE_URL = "https://line.me/R/ti/p/exampleAccount";
    private static final String I_LIB_READER_APP_PACKAGE_NAME = "tw.edu.nlpi.reader";

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so click listeners
     * and row construction can use it.
     */
    private Context mContext;

    public static LinksMainFragment newInstance() {
        return new LinksMainFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_links_main, container, false);

        view.findViewById(R.id.fragment_links_main_iwrav_ilib_reader)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getApplicationInfo throws NameNotFoundException for a package that is
                        // not installed, which sends control to the store fallback below.
                        PackageManager pm = mContext.getPackageManager();
                        try {
                            ApplicationInfo info = pm.getApplicationInfo(I_LIB_READER_APP_PACKAGE_NAME, 0);
                            // If the package is installed but disabled, the click does nothing:
                            // nothing is launched and no store page is shown.
                            if (info.enabled) {
                                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(I_LIB_READER_APP_PACKAGE_NAME);
                                getActivity().startActivity(intent);
                            }

                        } catch (PackageManager.NameNotFoundException e) {
                            // Reader app not installed: open its store page instead
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + I_LIB_READER_APP_PACKAGE_NAME));
                            // NO_HISTORY keeps the store activity out of the history stack once
                            // the user leaves it. NEW_TASK, NEW_DOCUMENT and MULTIPLE_TASK open it
                            // as a separate task rather than on top of this app.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            startActivity(intent);
                        }
                    }
                });
        view.findViewById(R.id.fragment_links_main_iwrav_line)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(NLPI_LINE_URL));
                        startActivity(intent);
                    }
                });


        LinearLayout fragmentLinksMainLlItems = view.findViewById(R.id.fragment_links_main_ll);
        // When the list has not been filled, only the two fixed entries from the layout are shown.
        if (MainActivity.NLPILinks != null) {
            for (final NLPILink link : MainActivity.NLPILinks) {
                // Rows are appended in list order, and each listener captures its own final link.
                ItemWithRightArrowView item = new ItemWithRightArrowView(mContext);
                item.setTitleText(link.getTitle());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This is a plain substring test on the link URL, so any URL containing
                        // this text, wherever it appears, takes the external path.
                        String nlpiReserveUrl = "ers.library.example";
                        //URL 包含預約網址時，以外部瀏覽器開啟
                        if (link.getUrl().contains(nlpiReserveUrl)) {
                            Uri uri = Uri.parse(link.getUrl());
                            Intent reserve = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(reserve);
                        } else {
                            Fragment fragment = WebViewFragment.newInstance(link.getTitle(), link.getUrl());
                            openFragmentPage(fragment, "fragment_tag_web_view_fragment");
                        }
                    }
                });
                fragmentLinksMainLlItems.addView(item);
            }
        }

        return view;
    }

    /**
     * Uses add rather than replace, so this screen stays under the web view. The back-stack entry
     * lets Back remove the web view and reveal this screen again.
     */
    private void openFragmentPage(Fragment fragment, String tag) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_main_fl, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

}
