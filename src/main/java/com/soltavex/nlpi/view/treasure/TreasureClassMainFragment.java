/*
 * Menu screen offering two ways into the treasure content: a topic entry that opens the category
 * grid, and a mood entry that opens TreasureMoodFragment. onCreateView wires the shared back and
 * home buttons, applies one asset font to the title and both entries, and sends each tap through
 * openFragmentPage into activity_main_fl.
 */
package com.soltavex.nlpi.view.treasure;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.module.OmniEvent;

import org.greenrobot.eventbus.EventBus;

public class TreasureClassMainFragment extends Fragment {

    public static final String TAG = "fragment_tag_treasure_class_main";

    private View mView;

    public static TreasureClassMainFragment newInstance() {
        TreasureClassMainFragment fragment = new TreasureClassMainFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInsatanceState) {
        mView = inflater.inflate(R.layout.fragment_treasure_class_main, container, false);
        mView.findViewById(R.id.fragment_treasure_class_main_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back returns to the previous entry on the activity's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        mView.findViewById(R.id.fragment_treasure_class_main_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home posts the same code-19 OmniEvent used by the other treasure screens; any
                // subscriber on the default EventBus decides what happens.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });
        // The font is loaded from assets on every call, so a rebuilt view loads it again. The same
        // Typeface object is then shared by the title and both entries.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");
        ((TextView)mView.findViewById(R.id.fragment_treasure_class_main_tv_action_bar_title)).setTypeface(typeface);

        TextView topicTV = mView.findViewById(R.id.fragment_treasure_class_main_topic);
        topicTV.setTypeface(typeface);
        topicTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The topic entry tags the page with TreasureClassFragment.TAG, so a lookup by
                // that constant finds this instance.
                openFragmentPage(TreasureClassFragment.newInstance(), TreasureClassFragment.TAG);
            }
        });

        TextView moodTV = mView.findViewById(R.id.fragment_treasure_class_main_mood);
        moodTV.setTypeface(typeface);
        moodTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mood page is tagged with a literal string, which has to match any lookup of
                // that fragment by tag.
                openFragmentPage(TreasureMoodFragment.newInstance(), "fragment_tag_treasure_mood");
            }
        });

        return mView;
    }

    private void openFragmentPage(Fragment fragment, String tag) {
        // Replaces the content of activity_main_fl with the given fragment, animated by
        // AnimationFragmentManager.
        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.activity_main_fl, fragment, tag);
    }
}
