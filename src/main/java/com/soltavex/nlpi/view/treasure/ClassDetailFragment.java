/*
 * Shows one category group as a grid of subcategory icons, and opens the book list for the icon
 * the user taps. newInstance stores the group id in the arguments, and onCreate reads it into
 * classId. onCreateView then uses classId as an index into several parallel tables: the class_list
 * string array, FindClassAdapter.TextColor, TreasureClassFragment.imageId and the rows of
 * ClassDetailData. A tap turns the grid position back into a flat index in
 * ClassDetailData.allImgId. That index goes into the static category field, and then the view
 * switches to the books page.
 */
package com.soltavex.nlpi.view.treasure;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.module.OmniEvent;

import org.greenrobot.eventbus.EventBus;

public class ClassDetailFragment extends Fragment {
    public static final String TAG = "fragment_tag_class_detail";
    private static final String ARG_KEY_CLASS_DETAIL_ID = "arg_key_class_detail_id";
    private View mView;
    private int classId;
    /**
     * Static, so the last selected flat index, as a decimal string, is shared by all instances and
     * stays after this fragment is replaced. It is null until the first tap.
     */
    public static String category;
    private int[] imageId;
    private String[] detailClassName;

    /**
     * The id must be a valid row of ClassDetailData.classImgId (0–9), because onCreateView indexes
     * several tables with it and no bounds check is made.
     */
    public static ClassDetailFragment newInstance(final int id) {
        final ClassDetailFragment fragment = new ClassDetailFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_KEY_CLASS_DETAIL_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() holds the id only when the fragment was built through newInstance;
        // otherwise this line has no arguments to read.
        classId = getArguments().getInt(ARG_KEY_CLASS_DETAIL_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_class_detail, container, false);

        //Action Bar
        mView.findViewById(R.id.fragment_class_detail_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back returns to whatever screen was on the back stack before this one.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        //home button
        mView.findViewById(R.id.fragment_class_detail_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The home action is sent as event code 19 with an empty payload. Whoever
                // subscribes to OmniEvent decides what it does.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        // The font is loaded from assets each time the view is created. It is applied to the
        // action bar title and the page title.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");

        //action bar title
        TextView textViewTitle = (TextView) mView.findViewById(R.id.fragment_class_detail_tv_action_bar_title);
        textViewTitle.setTypeface(typeface);


        //fragment title
        String[] allTitle = getResources().getStringArray(R.array.class_list);
        String title = allTitle[classId];
        TextView textView = (TextView) mView.findViewById(R.id.fragment_class_detail_fl_tv);
        textView.setText(title);
        textView.setTypeface(typeface);

        // Text colour and background image (below) come from other classes' arrays, also indexed
        // by classId, so those arrays must have at least 10 entries in the same group order.
        int titleColor = FindClassAdapter.TextColor[classId];
        ((TextView) mView.findViewById(R.id.fragment_class_detail_fl_tv)).setTextColor(getResources().getColor(titleColor));

        //fragment background
        ImageView backgroundImage = (ImageView) mView.findViewById(R.id.fragment_class_detail_fl_iv);
        backgroundImage.setImageResource(TreasureClassFragment.imageId[classId]);

        // The grid uses the group's row from classImgId and the matching row from className, so
        // icon and label line up cell by cell.
        imageId = ClassDetailData.classImgId[classId];
        detailClassName = ClassDetailData.className[classId];

        ClassDetailAdapter adapter = new ClassDetailAdapter(getActivity(), imageId, detailClassName);
        GridView gridView = (GridView) mView.findViewById(R.id.fragment_class_detail_gv);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // map the clicked icon to its index in the full category list
                for (int index = 0; index < ClassDetailData.allImgId.length; index++){

                // The loop does not stop at the first hit, but each icon occurs once in allImgId,
                // so only one index is ever stored. Example: group 8, position 2 is icon_week, so
                // category becomes "16".
                if (imageId[i] == ClassDetailData.allImgId[index]){
                    category = String.valueOf(index);
                }
                }

                // category is assigned before the page switch, so the value is already set when
                // the books page is created.
                openFragmentPage(TreasureBooksFragment.newInstance("category"), "fragment_tag_treasure_books");


            }
        });

        return mView;
    }

    private void openFragmentPage(final Fragment fragment, final String tag) {
        // Swaps the content of activity_main_fl through AnimationFragmentManager, with the given
        // tag.
        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.activity_main_fl, fragment, tag);
    }

}
