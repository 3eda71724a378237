/*
 * Collects a child's gender and age, then moves on to the lesson screen. onCreate sets
 * MainActivity.isFromTreasure before any view exists. onCreateView styles the labels and fills the
 * age spinner from age_list through MySpinnerAdapter. The send button reads the checked radio
 * button and the selected age, stores them in the static userGender and userAge fields, and opens
 * TreasureLessonFragment.
 */
package com.soltavex.nlpi.view.treasure;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.module.OmniEvent;

import org.greenrobot.eventbus.EventBus;

public class TreasureInfoFragment extends Fragment {

    public static final String TAG = "fragment_tag_treasure_info";

    private View mView;

    private RadioGroup radioGenderGroup;
    private RadioButton radioGenderButton;
    private Spinner spinnerAge;
    /**
     * userAge and userGender are written only by the send handler. Because they are static, they
     * keep their values after this fragment is gone and change again on the next send.
     */
    public static String userAge;
    public static String userGender;
    private Spinner age_spinner;

    public static TreasureInfoFragment newInstance() {
        TreasureInfoFragment fragment = new TreasureInfoFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Runs once per fragment creation, before the view is built. Nothing in this class sets
        // the flag back to false.
        MainActivity.isFromTreasure = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInsatanceState) {
        mView = inflater.inflate(R.layout.fragment_treasure_info, container, false);
        mView.findViewById(R.id.fragment_treasure_info_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        mView.findViewById(R.id.fragment_treasure_info_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");
        ((TextView)mView.findViewById(R.id.fragment_treasure_info_tv_action_bar_title)).setTypeface(typeface);
        ((TextView)mView.findViewById(R.id.fragment_treasure_info_data)).setTypeface(typeface);
        ((TextView)mView.findViewById(R.id.fragment_treasure_info_gender)).setTypeface(typeface);
        ((RadioButton)mView.findViewById(R.id.fragment_treasure_info_rb_boy)).setTypeface(typeface);
        ((RadioButton)mView.findViewById(R.id.fragment_treasure_info_rb_girl)).setTypeface(typeface);
        ((TextView)mView.findViewById(R.id.fragment_treasure_info_age)).setTypeface(typeface);
        ((TextView)mView.findViewById(R.id.fragment_treasure_info_send)).setTypeface(typeface);

        radioGenderGroup = mView.findViewById(R.id.fragment_treasure_info_rg);
        spinnerAge = mView.findViewById(R.id.fragment_treasure_info_sp);
        mView.findViewById(R.id.fragment_treasure_info_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioGenderButton = mView.findViewById(radioGenderGroup.getCheckedRadioButtonId());

                // Only a button whose text equals the girl string produces "F". Any other checked
                // button produces "M".
                if (radioGenderButton.getText().equals(getString(R.string.fragment_treasure_info_girl))) {
                    userGender = "F";
                } else {
                    userGender = "M";
                }
                String selectedItem = spinnerAge.getSelectedItem().toString();
                // Keeps the text before the first "歲". For example, "5歲" gives "5". An item
                // without that character is kept whole.
                userAge = selectedItem.split("歲")[0];

                openFragmentPage(TreasureLessonFragment.newInstance(), TreasureLessonFragment.TAG);
            }
        });

        String[] stringArray = getResources().getStringArray(R.array.age_list);
        // Same view id as spinnerAge, so the adapter set here feeds the item that the send handler
        // reads through spinnerAge.
        age_spinner = mView.findViewById(R.id.fragment_treasure_info_sp);

        MySpinnerAdapter adapter = new MySpinnerAdapter(
                getActivity(),
                R.layout.item_treasure_info_age_list,
                stringArray);
        age_spinner.setAdapter(adapter);

        return mView;
    }

    private void openFragmentPage(Fragment fragment, String tag) {
        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.activity_main_fl, fragment, tag);
    }

    /**
     * ArrayAdapter that applies the asset font to both the closed spinner view and each drop-down
     * row, so every state of the spinner uses one typeface.
     */
    private static class MySpinnerAdapter extends ArrayAdapter<String> {

        Typeface font;

        private MySpinnerAdapter(Context context, int resource, String[] strings) {
            super(context, resource, strings);
            // Loaded once per adapter and reused for every row, instead of once per getView call.
            font = Typeface.createFromAsset(context.getAssets(), "fonts/hei01bz.ttc");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast assumes item_treasure_info_age_list inflates to a TextView, because
            // ArrayAdapter returns that layout's view for each position.
            TextView v = (TextView)super.getView(position, convertView, parent);
            v.setTypeface(font);
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows come from a separate call, so they need the font applied here as well
            // as in getView.
            TextView v = (TextView) super.getDropDownView(position, convertView, parent);
            v.setTypeface(font);
            return v;
        }
    }
}
