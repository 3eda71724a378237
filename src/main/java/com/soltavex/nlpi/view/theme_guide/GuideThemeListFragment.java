/*
 * Builds a list of theme banners from the cached, per-building theme map, with one inflated row
 * per theme showing its banner image and title. Tapping a row adds a theme-mode
 * GuideDetailFragment to the fragment_theme_guide_main_fl container. Unlike the floor list, themes
 * keep their array order and get no content description.
 */
package com.soltavex.nlpi.view.theme_guide;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.module.navi.BuildingExhibitTheme;
import com.soltavex.nlpi.network.NetworkManager;

import java.util.Map;
import java.util.Set;

public class GuideThemeListFragment extends Fragment {

    public static final String TAG = "fragment_tag_guide_theme_list";

    private Context mContext;

    private TextView themeTV;

    private NetworkImageView themeIV;

    public static GuideThemeListFragment newInstance(){
        return new GuideThemeListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // A null map, meaning nothing is cached, produces an empty list.
        Map map = DataCacheManager.getInstance().getAllBuildingExhibitThemesMap(getActivity());


        View v =  inflater.inflate(R.layout.fragment_guide_theme_list, container, false);

        LinearLayout contentLL = (LinearLayout) v.findViewById(R.id.fragment_guide_theme_list_ll_contents);

        if(map != null){
            Set<String> buildingUdidKeySet = map.keySet();
            for(String buildingUdidKey : buildingUdidKeySet){
                // Each value must be a non-null BuildingExhibitTheme array, because the for-each
                // below dereferences it. The array is walked front to back, so element 0 is shown
                // first.
                BuildingExhibitTheme[] exhibitTheme = (BuildingExhibitTheme[]) map.get(buildingUdidKey);

                for(BuildingExhibitTheme theme : exhibitTheme){

                    final BuildingExhibitTheme themeModel = theme;

                    // The container is passed only to supply LayoutParams; attach is false, and
                    // the row is added to contentLL at the end of the iteration.
                    View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_theme_guide, container, false);

                    // themeIV and themeTV are fields that get overwritten for every row. After the
                    // loop they refer only to the last row's views.
                    themeIV = (NetworkImageView) itemView.findViewById(R.id.item_theme_guide_floor_iv);
                    NetworkManager.getInstance().setNetworkImage(getContext(), themeIV, themeModel.getBanner_image());

                    themeTV = (TextView) itemView.findViewById(R.id.item_theme_guide_floor_tv);

                    themeTV.setText(themeModel.getTitle());

                    // The listener captures the final themeModel rather than a field, so each row
                    // opens its own theme.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.fragment_theme_guide_main_fl, GuideDetailFragment.newInstance(themeModel), "fragment_tag_guide_detail");
                        }
                    });

                    contentLL.addView(itemView);
                }
            }
        }

        return v;
    }

}
