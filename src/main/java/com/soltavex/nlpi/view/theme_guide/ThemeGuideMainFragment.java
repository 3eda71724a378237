/*
 * The map and guide page. Tabs (GuidePagerAdapter) hold the navigation menu, the exhibits by
 * floor and the exhibits by theme; their detail pages are added into this page's own container,
 * fragment_theme_guide_main_fl, under the action bar. Above the tabs, the theme guides fetched
 * with getThemeGuides are listed; a guide opens its map page (GuideMapFragment, tag
 * fragment_tag_guide_map) in the same container.
 */
package com.soltavex.nlpi.view.theme_guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.guide.ThemeGuide;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.view.OmniViewPager;
import com.soltavex.nlpi.view.items.ItemWithRightArrowView;

import org.greenrobot.eventbus.EventBus;

public class ThemeGuideMainFragment extends Fragment {

    public static final String TAG = "fragment_tag_theme_guide_main";

    private View mView;

    public static ThemeGuideMainFragment newInstance() {
        return new ThemeGuideMainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once: coming back from a detail page keeps the tabs and the guide list.
        if (mView != null) {
            return mView;
        }
        mView = inflater.inflate(R.layout.fragment_theme_guide_main, container, false);
        ((TextView) mView.findViewById(R.id.fragment_theme_guide_main_tv_action_bar_title)).setText(R.string.home_main_btn_theme_guides);
        mView.findViewById(R.id.fragment_theme_guide_main_fl_back).setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());
        mView.findViewById(R.id.fragment_theme_guide_main_fl_home).setOnClickListener(v -> EventBus.getDefault().post(new OmniEvent(19, "")));

        OmniViewPager viewPager = mView.findViewById(R.id.fragment_theme_guide_main_ovp);
        viewPager.setAdapter(new GuidePagerAdapter(getChildFragmentManager(), getActivity()));
        ((TabLayout) mView.findViewById(R.id.fragment_theme_guide_main_tl)).setupWithViewPager(viewPager, true);

        final LinearLayout guidesLL = mView.findViewById(R.id.fragment_theme_guide_main_ll_guides);
        NLPIApi.getInstance().getThemeGuides(getActivity(), new NetworkManager.NetworkManagerListener<ThemeGuide[]>() {
            @Override
            public void onSucceed(ThemeGuide[] themeGuides) {
                for (final ThemeGuide guide : themeGuides) {
                    ItemWithRightArrowView item = new ItemWithRightArrowView(guidesLL.getContext());
                    item.setTitleText(guide.getTitle());
                    item.setOnClickListener(v -> AnimationFragmentManager.getInstance().addFragmentPage(getActivity(),
                            R.id.fragment_theme_guide_main_fl, GuideMapFragment.newInstance(guide), GuideMapFragment.TAG));
                    guidesLL.addView(item);
                }
            }

            @Override
            public void onFail(String errorMsg, boolean isNeedLogin) {
                // Without guides the tabs still work; the list just stays empty.
            }
        });
        return mView;
    }
}
