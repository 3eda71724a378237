/*
 * Lists general announcements from the static MainActivity.allAnnounceInfo as rows of title and
 * publication date. It reuses the activity info list layout and its container id. Each row adds a
 * WebViewFragment for the item's title and link over the main activity container, with a back
 * stack entry. A null data source leaves the list empty.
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
 * 公告主頁
 */
public class AnnounceInfoMainFragment extends Fragment {
    public static final String TAG = "fragment_tag_announce_info_main";

    /**
     * Context stored in onAttach and used to create each row view in onCreateView.
     */
    private Context mContext;

    public AnnounceInfoMainFragment() {
    }

    public static AnnounceInfoMainFragment newInstance() {
        return new AnnounceInfoMainFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same layout as the activity list page, so the row container below is looked
        // up by that layout's id.
        View view = inflater.inflate(R.layout.fragment_activity_info_main, container, false);

        // 建立ItemView
        LinearLayout llItemList = view.findViewById(R.id.fragment_activity_info_main_ll);

        // Checked before reading the channel items, so unloaded data shows an empty page.
        if (MainActivity.allAnnounceInfo != null) {
            AnnounceItem[] items = MainActivity.allAnnounceInfo.getChannel().getItem();

            for (int i = 0; i < items.length; i++) {
                // Each row captures its own item, so a tap opens that row's link and not the last
                // one in the loop.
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
                llItemList.addView(itemWithSubtitleView);
            }
        }

        return view;
    }

    /**
     * Adds the page on top with an unnamed back stack entry, so back pops the web page and shows
     * this list unchanged.
     */
    private void openFragmentPage(Fragment fragment, String tag) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_main_fl, fragment, tag)
                .addToBackStack(null)
                .commit();
    }
}
