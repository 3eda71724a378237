/*
 * Shows a grid of mood icons with names taken from R.array.mood_list. Tapping a cell stores that
 * mood's number in a static field and opens TreasureBooksFragment in "mood" mode. The back button
 * pops the stack and the home button posts event type 19, as on the main treasure page.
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

public class TreasureMoodFragment extends Fragment {

    public static final String TAG = "fragment_tag_treasure_mood";
    /**
     * Holds the 1-based position of the last tapped cell as a string, for example "3" for position
     * 2. It is static and is set before the books page opens, so other classes can read it.
     */
    public static String mood;

    private View mView;
    private String[] moodName;
    /**
     * Static icon list handed to FindMoodAdapter together with the mood names, so the order of the
     * grid cells follows these arrays.
     */
    public static int[] imageId = {R.mipmap.feeling_happy, R.mipmap.feeling_scary, R.mipmap.feeling_suprised
            , R.mipmap.feeling_sick, R.mipmap.feeling_angry, R.mipmap.feeling_sad};

    public static TreasureMoodFragment newInstance() {

        TreasureMoodFragment treasureMoodFragment = new TreasureMoodFragment();

        return treasureMoodFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_treasure_mood, container, false);

        View.OnClickListener systemButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.fragment_treasure_mood_fl_back:
                        TreasureMoodFragment.this.getActivity().getSupportFragmentManager().popBackStack();
                        break;
                    case R.id.fragment_treasure_mood_fl_home:
                        EventBus.getDefault().post(new OmniEvent(19, ""));
                        break;
                }
            }
        };

        mView.findViewById(R.id.fragment_treasure_mood_fl_back).setOnClickListener(systemButtonClickListener);
        mView.findViewById(R.id.fragment_treasure_mood_fl_home).setOnClickListener(systemButtonClickListener);

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");

        // apply font to action bar title
        TextView actionbarTitle = (TextView) mView.findViewById(R.id.fragment_treasure_mood_tv_action_bar_title);
        actionbarTitle.setTypeface(typeface);

        moodName = new String[imageId.length];
        moodName = getResources().getStringArray(R.array.mood_list);

        FindMoodAdapter moodAdapter = new FindMoodAdapter(getActivity(), imageId, moodName);
        GridView moodGridView = (GridView) mView.findViewById(R.id.fragment_treasure_mood_gv);
        moodGridView.setAdapter(moodAdapter);

        moodGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the 0-based grid position to a 1-based number before navigating, so the
                // first cell yields "1".
                mood = String.valueOf(position + 1);
                openFragmentPage(TreasureBooksFragment.newInstance("mood"), "fragment_tag_treasure_books");
            }
        });


        return mView;
    }

    /**
     * Replaces the content of R.id.activity_main_fl under the given tag, the same way
     * TreasureMainFragment opens its pages.
     */
    private void openFragmentPage(Fragment fragment, String fragmentTag) {

        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity() ,R.id.activity_main_fl ,fragment ,fragmentTag);
    }

}
