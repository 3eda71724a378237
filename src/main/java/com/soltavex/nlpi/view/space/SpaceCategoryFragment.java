/*
 * Lists the resource categories of one library branch for the current reservation mode, and sends
 * a tapped category to the reservation-time page or, in on-site mode, through a presence check and
 * an availability query. onCreate maps the passed title to a branch code. onCreateView fetches all
 * categories, then fetches the room list for MainActivity.reserveType, and keeps only active
 * categories whose code contains the branch code and that have at least one open room. The adapter
 * reports taps back to onItemClicked. The static MainActivity fields reserveType, authToken, Major
 * and ispaceReservation are read as shared state, so they must be set before this fragment is
 * shown.
 */
package com.soltavex.nlpi.view.space;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.space.AvailableCountData;
import com.soltavex.nlpi.module.space.DispenserResult;
import com.soltavex.nlpi.module.space.ResourceCategory;
import com.soltavex.nlpi.module.space.RoomOnlineData;
import com.soltavex.nlpi.module.space.RoomRegisterData;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own adapter listener, so row taps from SpaceCategoryListAdapter arrive in
 * onItemClicked.
 */
public class SpaceCategoryFragment extends Fragment implements SpaceCategoryListAdapter.RCListAdapterListener {

    public static final String TAG = "fragment_tag_space_category";

    private static final String ARG_KEY_SPACE_TITLE = "arg_key_space_title";

    private RecyclerView spaceCategoryRV;
    private SpaceCategoryListAdapter mAdapter;

    private String spaceTitle;
    /**
     * Substring that a category code must contain to be listed; it stays null when the title
     * matches none of the switch cases.
     */
    private String code;
    /**
     * Filtered list handed to the adapter by reference, so the adapter reads whatever this list
     * holds.
     */
    private ArrayList<ResourceCategory> RCArrayList = new ArrayList<>();

    /**
     * Reset to false on every on-site tap, then set by the category switch in onItemClicked.
     */
    private boolean isOnSite = false;

    public SpaceCategoryFragment() {
        // Required empty public constructor
    }

    /**
     * Keeping the title in the arguments Bundle lets it survive the fragment being recreated by
     * the framework.
     */
    public static SpaceCategoryFragment newInstance(String title) {
        SpaceCategoryFragment fragment = new SpaceCategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_SPACE_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are present only when the fragment is built through newInstance.
        spaceTitle = getArguments().getString(ARG_KEY_SPACE_TITLE);

        // Matching is on the exact title text; any other title leaves code unset.
        switch (spaceTitle) {
            case "國資圖總館":
                code = "MAIN";
                break;
            case "中興分館":
                code = "CHO";
                break;
            case "黎明分館":
                code = "LIM";
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_space_category, container, false);

        view.findViewById(R.id.fragment_space_category_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back simply pops the activity's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        view.findViewById(R.id.fragment_space_category_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts event type 19 with an empty payload on the default EventBus for whichever
                // subscriber handles it.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        TextView action_bar_title = (TextView) view.findViewById(R.id.fragment_space_category_tv_action_bar_title);
        action_bar_title.setText(spaceTitle);

        spaceCategoryRV = (RecyclerView) view.findViewById(R.id.fragment_space_category_rv);

        // The type argument is "ONS" only when reserveType is exactly "on-site"; any other value
        // sends "BOK".
        NLPIApi.getInstance().resourceCategory(getActivity(), MainActivity.authToken, false, MainActivity.reserveType.equals("on-site") ? "ONS" : "BOK", new NetworkManager.NetworkManagerListener<ResourceCategory[]>() {
            @Override
            public void onSucceed(ResourceCategory[] resourceCategories) {

                // Emptied only when it is refilled below; an adapter kept from an earlier view
                // keeps the list it shows.
                if (mAdapter == null) {
                    RCArrayList.clear();
                }

                spaceCategoryRV.setLayoutManager(new LinearLayoutManager(getActivity()));

                // Only the exact value "on-line" uses online room data; every other value,
                // "on-site" included, takes the register branch below.
                if (MainActivity.reserveType.equals("on-line")) {
                    NLPIApi.getInstance().getRoomOnline(getActivity(), new NetworkManager.NetworkManagerListener<RoomOnlineData[]>() {
                        @Override
                        public void onSucceed(RoomOnlineData[] roomOnlineData) {
                            // The filtered list and adapter are built once; when the view is
                            // created again, the existing adapter is attached to the new
                            // RecyclerView.
                            if (mAdapter == null) {
                                for (int i = 0; i < resourceCategories.length; i++){
                                    // A category needs status "Y" and a non-null code before its
                                    // code is tested against the branch code.
                                    if (resourceCategories[i].getStatus().equals("Y") && resourceCategories[i].getCode() != null){
                                        if (resourceCategories[i].getCode().contains(code)){

                                            // Example: a category with cateId "A" and rooms
                                            // [{rs_cate "A", ro_type "closed"}, {rs_cate "A",
                                            // ro_type "open"}] is added on the second room, and
                                            // the break stops it being added again by any later
                                            // open room.
                                            for (RoomOnlineData rod_data : roomOnlineData) {
                                                if (rod_data.getRs_cate().equals(resourceCategories[i].getCateId())) {
                                                    if (rod_data.getRo_type().equals("open")){
                                                        RCArrayList.add(resourceCategories[i]);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                mAdapter = new SpaceCategoryListAdapter(getActivity(), RCArrayList, SpaceCategoryFragment.this);
                            }

                            spaceCategoryRV.setAdapter(mAdapter);

                        }

                        @Override
                        public void onFail(String error, boolean needLogin) {

                        }
                    });
                } else {
                    //現場登記
                    NLPIApi.getInstance().getRoomRegister(getActivity(), new NetworkManager.NetworkManagerListener<RoomRegisterData[]>() {
                        @Override
                        public void onSucceed(RoomRegisterData[] roomRegisterData) {
                            if (mAdapter == null) {
                                for (int i = 0; i < resourceCategories.length; i++){
                                    if (resourceCategories[i].getStatus().equals("Y") && resourceCategories[i].getCode() != null){
                                        if (resourceCategories[i].getCode().contains(code)){

                                            // Same filter as the online branch, but it reads
                                            // rr_type from the register data.
                                            for (RoomRegisterData rod_data : roomRegisterData) {
                                                if (rod_data.getRs_cate().equals(resourceCategories[i].getCateId())) {
                                                    if (rod_data.getRr_type().equals("open")){
                                                        RCArrayList.add(resourceCategories[i]);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                mAdapter = new SpaceCategoryListAdapter(getActivity(), RCArrayList, SpaceCategoryFragment.this);
                            }

                            spaceCategoryRV.setAdapter(mAdapter);
                        }

                        @Override
                        public void onFail(String error, boolean needLogin) {

                        }
                    });
                }
            }

            @Override
            public void onFail(String error, boolean needLogin) {

            }
        });

        return view;
    }


    /**
     * Adds the page into the activity's activity_main_fl container through
     * AnimationFragmentManager.
     */
    private void openFragmentPage(Fragment targetFragment, String tag) {
        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.activity_main_fl, targetFragment, tag);
    }

    @Override
    public void onItemClicked(int position, ResourceCategory resourceCategory) {
        Log.e("NLPI_LOG", "cateId" + resourceCategory.getCateId());

        // This rule tests getName even when the UI is in English; it applies only in on-site mode
        // while ispaceReservation is false, and shows a fixed message instead of continuing.
        if (MainActivity.reserveType.equals("on-site") && !MainActivity.ispaceReservation && resourceCategory.getName().contains("B1")){

            String message = "本日不開放APP現場登記，9點前請至B1休憩小站機台，9點後請至館內機台登記。";

            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, message);

        } else {
            if (MainActivity.reserveType.equals("on-line")){
                // Any language containing "en" uses the English name for the page title; every
                // other language uses the local name.
                if (LocaleManager.getLanguage(getActivity()).contains("en")){
                    openFragmentPage(ReserveTimeFragment.newInstance(resourceCategory.getEngName(),resourceCategory.getCateId(), resourceCategory), "fragment_tag_reserve_time");
                } else {
                    openFragmentPage(ReserveTimeFragment.newInstance(resourceCategory.getName(),resourceCategory.getCateId(), resourceCategory), "fragment_tag_reserve_time");
                }
            } else {

                // Cleared so a result from an earlier tap cannot carry over.
                isOnSite = false;

                Log.e("NLPI_LOG", "MainActivity.Major" + MainActivity.Major);

                // Floor levels are compared as strings such as "-1" or "2", not as numbers.
                String floorLevel = DataCacheManager.getInstance().getUserCurrentFloorLevel();

                Log.e("NLPI_LOG", "floorLevel" + floorLevel);

                // The user counts as on site when a matching beacon major or the current floor fits the category
                switch (resourceCategory.getCateId()) {
                    // Matching on Major uses contains, so any Major string holding one of these
                    // substrings qualifies. Example: Major "5104" with floorLevel "1" sets
                    // isOnSite for these two ids.
                    case "8a8a99e57bc9e858017bcb31204d0031":
                    case "8a8a99e57bc9e858017bcb2dd1320028":
                        if (MainActivity.Major.contains("5103") || MainActivity.Major.contains("5104") || MainActivity.Major.contains("5105")
                        || floorLevel.equals("3") || floorLevel.equals("4") || floorLevel.equals("5")){
                            isOnSite = true;
                        }
                        break;

                    case "8a8a99e57bc9e858017bcb1a9b4a0001":
                        if (MainActivity.Major.contains("5101") || MainActivity.Major.contains("5111")
                                || floorLevel.equals("-1")){
                            isOnSite = true;
                        }
                        break;
                    case "8a8a99e57bc9e858017bcb228c010010":
                        if (MainActivity.Major.contains("5101")
                                || floorLevel.equals("1")){
                            isOnSite = true;
                        }
                        break;

                    // These eight ids share one rule: Major containing "5102" or floor "2".
                    case "4028e44d7ca61578017cc4eaf1ed3319":
                    case "4028e44d7ca61578017cc4dd9f0a32dc":
                    case "4028e44d7ca61578017cc4d7e94c32bd":
                    case "8a8a99e57bc9e858017bcb26a552001f":
                    case "8a8a99e57bc9e858017bcb208f37000a":
                    case "4028e44d7ca61578017cc4b4cf343243":
                    case "8a8a99e57bc9e858017bcb3854b9004f":
                    case "4028e44d7ca61578017cc4d96d0832c6":
                        if (MainActivity.Major.contains("5102") || floorLevel.equals("2")){
                            isOnSite = true;
                        }
                        break;

                    case "4028e44d845cf37701847195f25c3a8d":
                        if (MainActivity.Major.contains("5105") || floorLevel.equals("5")){
                            isOnSite = true;
                        }
                        break;
                }

                // A category id missing from every case leaves isOnSite false and falls through to
                // the not-on-site message.
                if (isOnSite){
                    Log.e("NLPI_LOG", "getCateId" + resourceCategory.getCateId());

                    // On-site entry still depends on the server's current available count for this
                    // cateId.
                    NLPIApi.getInstance().getCurrentAvailableCount(getActivity(), MainActivity.authToken, resourceCategory.getCateId(), new NetworkManager.NetworkManagerListener<AvailableCountData>() {
                        @Override
                        public void onSucceed(AvailableCountData availableCountData) {
                            if (getActivity() == null) {
                                return;
                            }

                            Log.e("NLPI_LOG", "getCount" + availableCountData.getCount());

                            // Only a count above zero opens the time page; zero or less offers the
                            // alternative dialog.
                            if (availableCountData.getCount() > 0) {
                                if (LocaleManager.getLanguage(getActivity()).contains("en")){
                                    openFragmentPage(ReserveTimeFragment.newInstance(resourceCategory.getEngName(),resourceCategory.getCateId(), resourceCategory), "fragment_tag_reserve_time");
                                } else {
                                    openFragmentPage(ReserveTimeFragment.newInstance(resourceCategory.getName(),resourceCategory.getCateId(), resourceCategory), "fragment_tag_reserve_time");
                                }
                            } else {

                                String name;

                                if (LocaleManager.getLanguage(getActivity()).contains("en")){
                                    name = resourceCategory.getEngName();
                                } else {
                                    name = resourceCategory.getName();
                                }

                                // The category name, picked by language as above, is inserted into
                                // the string_alternate template.
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(String.format(getString(R.string.string_alternate), name))
                                        .setPositiveButton(R.string.string_alternate_yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Taking a number sends the category's code, not its
                                                // cateId.
                                                NLPIApi.getInstance().takeNo(getActivity(), resourceCategory.getCode(), MainActivity.authToken, new NetworkManager.NetworkManagerListener<DispenserResult>() {
                                                    @Override
                                                    public void onSucceed(DispenserResult dispenserResult) {
                                                        if (getActivity() == null) {
                                                            return;
                                                        }
                                                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, "取號成功", new DialogInterface.OnDismissListener() {
                                                            @Override
                                                            public void onDismiss(DialogInterface dialog) {
                                                                // Event type 64 is posted only after the success
                                                                // dialog is dismissed.
                                                                EventBus.getDefault().post(new OmniEvent(64,""));
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onFail(String error, boolean needLogin) {
                                                        if (getActivity() == null) {
                                                            return;
                                                        }
                                                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, "取號失敗");
                                                        // On failure the fragment pops itself after showing
                                                        // the message.
                                                        getActivity().getSupportFragmentManager().popBackStack();
                                                    }
                                                });
                                            }
                                        })
                                        .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Declining also leaves this page by popping the
                                                // back stack.
                                                getActivity().getSupportFragmentManager().popBackStack();
                                            }
                                        }).create().show();
                            }
                        }

                        @Override
                        public void onFail(String error, boolean needLogin) {

                        }
                    });

                } else {
                    // Reached when no beacon Major or floor rule matched the tapped category.
                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.string_not_on_site);
                }
            }
        }
    }
}
