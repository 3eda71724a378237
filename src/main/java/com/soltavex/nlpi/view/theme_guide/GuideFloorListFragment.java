/*
 * Builds a scrolling list of floor banners from the cached, per-building map of exhibit floors
 * that DataCacheManager returns. Each floor becomes an inflated row showing its banner image and
 * an accessibility description. Tapping a row adds a floor-mode GuideDetailFragment to the
 * fragment_theme_guide_main_fl container. All rows are built once in onCreateView and added
 * straight to a LinearLayout, with no adapter involved.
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
import com.soltavex.nlpi.module.navi.BuildingExhibitFloor;
import com.soltavex.nlpi.network.NetworkManager;

import java.util.Map;
import java.util.Set;

public class GuideFloorListFragment extends Fragment {
    public static final String TAG = "fragment_tag_guide_floor_list";

    private Context mContext;
    private TextView floorTV;
    private NetworkImageView floorIV;

    /**
     * Takes no arguments, because all content is read from the cache when the view is created.
     */
    public static GuideFloorListFragment newInstance() {
        return new GuideFloorListFragment();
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

        // A null map, meaning nothing is cached, leaves the list empty instead of failing.
        Map map = DataCacheManager.getInstance().getAllBuildingExhibitFloorsMap(getActivity());
        View v = inflater.inflate(R.layout.fragment_guide_floor_list, container, false);
        LinearLayout contentLL = (LinearLayout) v.findViewById(R.id.fragment_guide_floor_list_ll_contents);

        if (map != null) {
            // Keys are visited in the map's own iteration order. Each value is cast to
            // BuildingExhibitFloor[], so the cache must store arrays of exactly that type.
            for (String buildingUdidKey : (Set<String>) map.keySet()) {
                BuildingExhibitFloor[] exhibitFloor = (BuildingExhibitFloor[]) map.get(buildingUdidKey);
                // floors are listed from top to bottom
                for (int floor = exhibitFloor.length - 1; floor >= 0; --floor) {
                    // Walking from the last index downward adds the last array element first. With
                    // five floors, rows are added for indices 4, 3, 2, 1 and 0, in that order.
                    final BuildingExhibitFloor floorModel = exhibitFloor[floor];
                    // The container is passed only to supply LayoutParams; attach is false, and
                    // the row is added to contentLL at the end of the iteration.
                    View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_floor_guide, container, false);
                    floorIV = (NetworkImageView) itemView.findViewById(R.id.item_floor_guide_iv);
                    NetworkManager.getInstance().setNetworkImage(getContext(), floorIV, floorModel.getBanner_image());
                    // floorModel is a final copy made for each iteration, so every row's listener
                    // opens its own floor.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.fragment_theme_guide_main_fl, GuideDetailFragment.newInstance(floorModel), "fragment_tag_guide_detail");
                        }
                    });
                    // The switch tests the array index, not getNumber. Indices 0 to 4 each get a
                    // fixed label appended after the floor number, and any index from 5 up gets no
                    // content description.
                    switch (floor) {
                        case 0:
                            itemView.setContentDescription(floorModel.getNumber() + "樓 群聚活動");
                            break;
                        case 1:
                            itemView.setContentDescription(floorModel.getNumber() + "樓 垂直樹陣");
                            break;
                        case 2:
                            itemView.setContentDescription(floorModel.getNumber() + "樓 樹冠");
                            break;
                        case 3:
                            itemView.setContentDescription(floorModel.getNumber() + "樓 建築天際線");
                            break;
                        case 4:
                            itemView.setContentDescription(floorModel.getNumber() + "樓 浮雲");
                            break;
                    }
                    contentLL.addView(itemView);
                }
            }
        }
        return v;
    }
}
