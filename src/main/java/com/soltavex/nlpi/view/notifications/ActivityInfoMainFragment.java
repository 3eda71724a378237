/*
 * Lists activity announcements from the static MainActivity.allActivityInfo as rows that show a
 * title and a publication date. The rows are rebuilt every time the view is created. Tapping a row
 * adds a WebViewFragment for that item's title and link over the main activity container, with a
 * back stack entry so that back returns to this list. When the static data is null, the list stays
 * empty.
 */
package com.soltavex.nlpi.view.notifications;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.module.notification.AnnounceItem;
import com.soltavex.nlpi.view.WebViewFragment;
import com.soltavex.nlpi.view.items.ItemWithSubtitleView;

/**
 * 活動推播主頁
 */
public class ActivityInfoMainFragment extends Fragment {
    public static final String TAG = "fragment_tag_activity_info_main";

    /**
     * Saved in onAttach and used to build the row views; the fragment lifecycle calls onAttach
     * before onCreateView, so the field is set by then.
     */
    private Context mContext;

    public ActivityInfoMainFragment() {
    }

    public static ActivityInfoMainFragment newInstance() {
        return new ActivityInfoMainFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity_info_main, container, false);

        // 建立ItemView
        LinearLayout llItemList = view.findViewById(R.id.fragment_activity_info_main_ll);

        // A null value means there is no data, and the page then shows an empty list instead of
        // reading the channel.
        if (MainActivity.allActivityInfo != null) {
            AnnounceItem[] items = MainActivity.allActivityInfo.getChannel().getItem();

            for (int i = 0; i < items.length; i++) {
                // A final copy is made for each pass, so every click listener captures its own
                // item; for example, the third row opens the link of items[2].
                final AnnounceItem announceItem = items[i];
                ItemWithSubtitleView itemWithSubtitleView = new ItemWithSubtitleView(mContext);
                itemWithSubtitleView.setTitleText(announceItem.getTitle());
                itemWithSubtitleView.setSubTitleText(announceItem.getPubDate());
                itemWithSubtitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFragmentPage(WebViewFragment.newInstance(announceItem.getTitle(), announceItem.getLink()), "fragment_tag_web_view_fragment");
                    }
                });
                // Rows are appended in array order, so the list follows the order of the feed.
                llItemList.addView(itemWithSubtitleView);
            }
        }

        return view;
    }

    /**
     * Uses add rather than replace, so this list stays underneath the web page;
     * addToBackStack(null) lets back remove the web page again.
     */
    private void openFragmentPage(Fragment fragment, String tag) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_main_fl, fragment, tag)
                .addToBackStack(null)
                .commit();
    }
}
