/*
 * Shows a grid of ten learning categories and opens a detail page for the one tapped. onCreateView
 * builds everything: the back and home buttons, the title font, and a FindClassAdapter that pairs
 * imageId icons with class_list strings by index. A tap passes its grid position to
 * ClassDetailFragment, which replaces the content of activity_main_fl through
 * AnimationFragmentManager.
 */
package com.soltavex.nlpi.view.treasure;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.module.OmniEvent;

import org.greenrobot.eventbus.EventBus;

public class TreasureClassFragment extends Fragment {

    public static final String TAG = "fragment_tag_treasure_class";

    private View mView;

    /**
     * Ten icon resources in grid order. Entry n is shown beside the nth string of class_list, so
     * reordering this array changes which label each icon gets. The array is public static, so
     * other code can read it without an instance.
     */
    public static int[] imageId = {
            R.mipmap.btn_natural, R.mipmap.btn_cognition, R.mipmap.btn_social,
            R.mipmap.btn_animal, R.mipmap.btn_art, R.mipmap.btn_character,
            R.mipmap.btn_traffic, R.mipmap.btn_sport, R.mipmap.btn_math,
            R.mipmap.btn_science
    };
    private String[] className;

    public static TreasureClassFragment newInstance() {
        TreasureClassFragment fragment = new TreasureClassFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInsatanceState) {
        mView = inflater.inflate(R.layout.fragment_treasure_class, container, false);
        mView.findViewById(R.id.fragment_treasure_class_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back pops the activity's fragment back stack rather than opening a page,
                // returning to whatever screen came before.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        mView.findViewById(R.id.fragment_treasure_class_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts an OmniEvent with code 19 and an empty string on the default EventBus,
                // leaving the response to whichever subscriber handles that code.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");
        ((TextView)mView.findViewById(R.id.fragment_treasure_class_tv_action_bar_title)).setTypeface(typeface);

        // The array from class_list replaces the one allocated here, so the adapter gets as many
        // labels as the resource defines, not imageId.length.
        className = new String[imageId.length];
        className = getResources().getStringArray(R.array.class_list);

        FindClassAdapter findClassAdapter = new FindClassAdapter(getActivity(), imageId, className);

        GridView gridView = mView.findViewById(R.id.fragment_treasure_class_gv);
        gridView.setAdapter(findClassAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position is the index into imageId and className, so position 0 opens
                // the detail page for the first icon and label.
                openFragmentPage(ClassDetailFragment.newInstance(i), "fragment_tag_class_detail");
            }
        });

        return mView;
    }

    /**
     * Every page change here swaps the whole activity_main_fl container and tags the new fragment
     * with the given tag.
     */
    private void openFragmentPage(Fragment fragment, String tag) {
        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.activity_main_fl, fragment, tag);
    }
}
