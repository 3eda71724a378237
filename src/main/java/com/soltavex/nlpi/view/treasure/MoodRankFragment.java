/*
 * Shows a grid of six mood pictures labelled from the R.array.mood_list resource. Tapping a mood
 * opens TreasureBooksFragment with the key "rank" and the tapped mood's 1-based position as a
 * string. The back and home buttons either pop the back stack or post an EventBus event.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.module.OmniEvent;

import org.greenrobot.eventbus.EventBus;

public class MoodRankFragment extends Fragment {
    public static final String TAG = "fragment_tag_mood_rank";
    private View mView;

    /**
     * The order here decides the rank sent on a tap, and it must match the order of
     * R.array.mood_list. For example, feeling_angry at index 4 sends rank "5".
     */
    public static int[] imageId = new int[]{R.mipmap.feeling_happy, R.mipmap.feeling_scary, R.mipmap.feeling_suprised, R.mipmap.feeling_sick, R.mipmap.feeling_angry, R.mipmap.feeling_sad};
    private String[] moodName;

    public static MoodRankFragment newInstance() {
        return new MoodRankFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mood_rank, container, false);

        mView.findViewById(R.id.fragment_mood_rank_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back drops this page from the host activity's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mView.findViewById(R.id.fragment_mood_rank_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home posts OmniEvent code 19 with an empty payload and leaves navigation to the
                // subscriber.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        Typeface ttfFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");
        TextView title = (TextView) mView.findViewById(R.id.fragment_mood_rank_tv_action_bar_title);
        title.setTypeface(ttfFace);


        moodName = new String[imageId.length];
        // The grid shows imageId.length cells, so mood_list needs at least six entries.
        moodName = getResources().getStringArray(R.array.mood_list);
        FindMoodAdapter adapter = new FindMoodAdapter(getActivity(), imageId, moodName);
        GridView grid = (GridView) mView.findViewById(R.id.fragment_mood_rank_gv);
        grid.setAdapter(adapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is 0-based, so adding 1 gives ranks "1" to "6"; tapping the first
                // cell, the happy picture, sends "1".
                String rank = String.valueOf(position + 1);
                openFragmentPage(TreasureBooksFragment.newInstance("rank", rank), "fragment_tag_treasure_books");
            }
        });

        return mView;
    }

    /**
     * Replaces the content of activity_main_fl with the given fragment under the given tag, using
     * AnimationFragmentManager for the transition.
     */
    private void openFragmentPage(Fragment fragment, String tag) {
        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.activity_main_fl, fragment, tag);
    }
}
