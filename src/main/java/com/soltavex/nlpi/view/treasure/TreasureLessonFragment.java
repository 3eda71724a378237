/*
 * Five-page tutorial shown before the treasure search. The step field, from 1 to 5, records which
 * page is showing. Next moves forward a page with a new random monster image, and on page 4
 * relabels the buttons. On page 5, next opens TreasureSearchFragment. Skip jumps straight to the
 * search on pages 1 to 4, but on page 5 it restarts the tutorial at page 1. Every path that leaves
 * or restarts sets step back to 1.
 */
package com.soltavex.nlpi.view.treasure;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.module.OmniEvent;

import org.greenrobot.eventbus.EventBus;

public class TreasureLessonFragment extends Fragment {

    public static final String TAG = "fragment_tag_treasure_lesson";

    private View mView;

    private TextView lessonTV;
    private TextView nextTV;
    private TextView skipTV;

    /**
     * Starts at 1 to match the first lesson text inflated from the layout. Both click handlers
     * read and change it.
     */
    private int step = 1;

    public static TreasureLessonFragment newInstance() {
        TreasureLessonFragment fragment = new TreasureLessonFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInsatanceState) {
        mView = inflater.inflate(R.layout.fragment_treasure_lesson, container, false);
        mView.findViewById(R.id.fragment_treasure_lesson_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        mView.findViewById(R.id.fragment_treasure_lesson_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        final ImageView monsterIV = mView.findViewById(R.id.fragment_treasure_lesson_monster_iv);
        // (int)(Math.random() * 10) yields 0 to 9, so ClassDetailData.monsterImageId needs at
        // least ten entries. Consecutive picks may repeat the same image.
        monsterIV.setImageResource(ClassDetailData.monsterImageId[(int)(Math.random() * 10)]);

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");
        ((TextView)mView.findViewById(R.id.fragment_treasure_lesson_tv_action_bar_title)).setTypeface(typeface);

        lessonTV = mView.findViewById(R.id.fragment_treasure_lesson);
        lessonTV.setTypeface(typeface);
        skipTV = mView.findViewById(R.id.fragment_treasure_lesson_skip);
        skipTV.setTypeface(typeface);
        skipTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On page 5 the skip text has been changed to "again", so this branch restores
                // page one: a new monster, the first lesson text, the original button labels, and
                // step 1.
                if(step == 5) {
                    monsterIV.setImageResource(ClassDetailData.monsterImageId[(int)(Math.random() * 10)]);

                    lessonTV.setText(R.string.fragment_treasure_lesson_one);
                    nextTV.setText(R.string.fragment_treasure_lesson_next);
                    skipTV.setText(R.string.fragment_treasure_lesson_skip);
                    step = 1;
                } else {
                    openFragmentPage(TreasureSearchFragment.newInstance(), "fragment_tag_treasure_search");
                    // Reset before leaving, so that if this same instance rebuilds its view, the
                    // counter agrees with the freshly inflated first page.
                    step = 1;
                }
            }
        });
        nextTV = mView.findViewById(R.id.fragment_treasure_lesson_next);
        nextTV.setTypeface(typeface);
        nextTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cases 1 to 3 only change the text and image, then advance the step. Case 4 also
                // swaps both button labels for the last page. Case 5 leaves for the search.
                switch(step) {
                    case 1:
                        monsterIV.setImageResource(ClassDetailData.monsterImageId[(int)(Math.random() * 10)]);

                        lessonTV.setText(R.string.fragment_treasure_lesson_two);
                        step++;
                        break;
                    case 2:
                        monsterIV.setImageResource(ClassDetailData.monsterImageId[(int)(Math.random() * 10)]);

                        lessonTV.setText(R.string.fragment_treasure_lesson_three);
                        step++;
                        break;
                    case 3:
                        monsterIV.setImageResource(ClassDetailData.monsterImageId[(int)(Math.random() * 10)]);

                        lessonTV.setText(R.string.fragment_treasure_lesson_four);
                        step++;
                        break;
                    case 4:
                        monsterIV.setImageResource(ClassDetailData.monsterImageId[(int)(Math.random() * 10)]);

                        lessonTV.setText(R.string.fragment_treasure_lesson_five);
                        nextTV.setText(R.string.fragment_treasure_lesson_ready);
                        // From here on, skip means restart rather than leave, which matches its
                        // step == 5 branch.
                        skipTV.setText(R.string.fragment_treasure_lesson_again);
                        step++;
                        break;
                    case 5:
                        openFragmentPage(TreasureSearchFragment.newInstance(), "fragment_tag_treasure_search");
                        // Same reset as the skip path, so both exits leave the tutorial at page 1.
                        step = 1;
                        break;
                    default:
                        break;
                }
            }
        });

        return mView;
    }

    private void openFragmentPage(Fragment fragment, String tag) {
        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.activity_main_fl, fragment, tag);
    }
}
