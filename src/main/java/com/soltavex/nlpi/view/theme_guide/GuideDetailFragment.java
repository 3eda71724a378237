/*
 * Shows the detail page for either one exhibit floor or one exhibit theme. A factory stores the
 * model and a "floor" or "theme" type flag in the arguments. onCreateView reads the flag back to
 * fill the title, picture and description, and hands that model's exhibits to a vertical list.
 * Tapping a list row opens a NaviFragment for that exhibit through openFragmentPage. The back
 * button pops the activity's back stack, and the home button posts an OmniEvent on the default
 * EventBus for a subscriber elsewhere to handle.
 */
package com.soltavex.nlpi.view.theme_guide;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.guide.ThemeGuide;
import com.soltavex.nlpi.module.navi.BuildingExhibitFloor;
import com.soltavex.nlpi.module.navi.BuildingExhibitTheme;
import com.soltavex.nlpi.module.navi.Exhibit;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.navi.NaviFragment;

import org.greenrobot.eventbus.EventBus;

public class GuideDetailFragment extends Fragment {

    /**
     * This tag equals the literal "fragment_tag_guide_detail" that the floor and theme lists pass
     * when they add this page.
     */
    public static final String TAG = "fragment_tag_guide_detail";

    /**
     * The value is "floor" or "theme". onCreateView compares against these exact literals, so any
     * other value leaves the page with no title, picture, description or list adapter.
     */
    private static final String ARG_KEY_GUIDE_TYPE = "arg_key_guide_type";

    private static final String ARG_KEY_EXHIBIT_FLOOR = "arg_key_exhibit_floor";

    private static final String ARG_KEY_EXHIBIT_THEME = "arg_key_exhibit_theme";

    private ThemeGuide guide;

    /**
     * Only one of exhibitFloor and exhibitTheme is set, from the arguments, depending on the type
     * flag; the other stays null for the fragment's lifetime.
     */
    private BuildingExhibitFloor exhibitFloor;

    private BuildingExhibitTheme exhibitTheme;

    /**
     * Builds a floor-mode page. The floor goes into the Bundle as a Serializable, so the page can
     * rebuild its content from arguments after the system recreates the fragment.
     */
    public static GuideDetailFragment newInstance(BuildingExhibitFloor exhibitFloor){

        GuideDetailFragment fragment = new GuideDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_GUIDE_TYPE, "floor");
        args.putSerializable(ARG_KEY_EXHIBIT_FLOOR, exhibitFloor);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Theme counterpart of the floor factory; the two differ only in the type flag and the
     * argument key used for the model.
     */
    public static GuideDetailFragment newInstance(BuildingExhibitTheme exhibitTheme){

        GuideDetailFragment fragment = new GuideDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_GUIDE_TYPE, "theme");
        args.putSerializable(ARG_KEY_EXHIBIT_THEME, exhibitTheme);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_guide_detail, container, false);

        v.findViewById(R.id.fragment_guide_detail_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        v.findViewById(R.id.fragment_guide_detail_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        // Arguments must come from one of the newInstance factories. A fragment made with the bare
        // constructor has no arguments, and the getString call here would then fail.
        final String type = getArguments().getString(ARG_KEY_GUIDE_TYPE);

        // Floor mode takes its title from getName, while theme mode takes it from getTitle.
        if (type.equals("floor")){

            exhibitFloor = (BuildingExhibitFloor) getArguments().getSerializable(ARG_KEY_EXHIBIT_FLOOR);

            ((TextView) v.findViewById(R.id.fragment_guide_detail_tv_action_bar_title)).setText(exhibitFloor.getName());

            NetworkImageView pic = (NetworkImageView) v.findViewById(R.id.fragment_guide_detail_niv_guide_info_pic);
            NetworkManager.getInstance().setNetworkImage(getContext(), pic, exhibitFloor.getImage());

            ((TextView) v.findViewById(R.id.fragment_guide_detail_tv_guide_info_desc)).setText(exhibitFloor.getDesc());

        }else if (type.equals("theme")){

            exhibitTheme = (BuildingExhibitTheme) getArguments().getSerializable(ARG_KEY_EXHIBIT_THEME);

            ((TextView) v.findViewById(R.id.fragment_guide_detail_tv_action_bar_title)).setText(exhibitTheme.getTitle());

            NetworkImageView pic = (NetworkImageView) v.findViewById(R.id.fragment_guide_detail_niv_guide_info_pic);
            NetworkManager.getInstance().setNetworkImage(getContext(), pic, exhibitTheme.getImage());

            ((TextView) v.findViewById(R.id.fragment_guide_detail_tv_guide_info_desc)).setText(exhibitTheme.getDesc());
        }

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.fragment_guide_detail_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // One divider drawable, filled from a color resource and one pixel high, is shared by every
        // row of the list.
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(ContextCompat.getColor(getContext(), R.color.setting_options_divider_gray));
        divider.setSize(0, 1);
        itemDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(itemDecoration);

        // The adapter is chosen by the same type test as the header, so the list always shows
        // exhibits of the same model the header was filled from.
        if (type.equals("floor")){
            recyclerView.setAdapter(new ThemeDetailAdapter(exhibitFloor.getExhibits()));
        }else if (type.equals("theme")){
            recyclerView.setAdapter(new ThemeDetailAdapter(exhibitTheme.getExhibits()));
        }

        final FragmentManager xManager = getActivity().getSupportFragmentManager();

        v.findViewById(R.id.fragment_guide_detail_tv_start_navi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xManager.findFragmentByTag("fragment_tag_guide_map");
            }
        });

        return v;
    }

    /**
     * Adds the given page into the container with id fragment_guide_detail_rl through
     * AnimationFragmentManager. The list rows below use it to open navigation.
     */
    private void openFragmentPage(Fragment fragment, String tag){
        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.fragment_guide_detail_rl, fragment, tag);
    }

    /**
     * This is an inner, non-static adapter, so rows can reach getContext, getActivity and
     * openFragmentPage of the enclosing fragment. It keeps the exhibit array it is given and never
     * modifies it.
     */
    class ThemeDetailAdapter extends RecyclerView.Adapter<ThemeDetailAdapter.ThemeDetailViewHolder>{

        private Exhibit[] mData;

        public ThemeDetailAdapter(Exhibit[] data){
            mData = data;
        }

        @Override
        public ThemeDetailAdapter.ThemeDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_guide_exhibit, parent, false);
            ThemeDetailViewHolder viewHolder = new ThemeDetailViewHolder(v);

            return viewHolder;
        }

        @Override
        public int getItemCount() {
            // mData must be non-null; an empty array simply produces an empty list.
            return mData.length;
        }

        @Override
        public void onBindViewHolder(ThemeDetailViewHolder holder, final int position) {

            // RecyclerView only passes positions below getItemCount, so this index stays inside
            // the array.
            final Exhibit exhibit = mData[position];

            // default marker icon
            holder.iconCNIV.setImageResource(R.mipmap.poi_small_artwork);

            holder.titleTV.setText(exhibit.getTitle());
            // title text in black
            holder.titleTV.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));

            // The listener is reset on every bind because rows are recycled. A reused row
            // therefore opens the exhibit bound to it now, which the listener captures through the
            // final local.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogTools.getInstance().showProgress(getActivity());
                    openFragmentPage(NaviFragment.newInstanceWithThemeGuide(exhibit), "fragment_tag_navi");
                }
            });
        }

        /**
         * Looks up the two child views once per row, so onBindViewHolder does not repeat
         * findViewById on every bind.
         */
        class ThemeDetailViewHolder extends RecyclerView.ViewHolder{

            protected ImageView iconCNIV;

            protected TextView titleTV;

            public ThemeDetailViewHolder(View itemView){
                super(itemView);

                iconCNIV = (ImageView) itemView.findViewById(R.id.item_guide_exhibit_iv_icon);

                titleTV = (TextView) itemView.findViewById(R.id.item_guide_exhibit_tv_title);
            }
        }

    }
}
