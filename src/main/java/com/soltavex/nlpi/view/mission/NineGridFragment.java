/*
 * Shows one mission as a three-by-three card grid and runs its three mission kinds, chosen by the
 * type argument: "nine_grid" opens a per-cell description page, "random" draws a single
 * win-or-lose result from the server, and "collect" scans QR codes to mark cells done. Arguments
 * are read in onCreate, the views are built in onCreateView, and page data is loaded one second
 * after each resume and again whenever an event of type 41 arrives. Each load fills mList, which
 * the adapter shares, from the fetched grid data or from the static reward list in
 * RewardListFragment, and then sets the reward button state. The collect-rewards button fetches
 * the reward list and opens the reward collection page.
 */
package com.soltavex.nlpi.view.mission;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.mission.BingoData;
import com.soltavex.nlpi.module.mission.MisCompleteData;
import com.soltavex.nlpi.module.mission.NineGrid;
import com.soltavex.nlpi.module.mission.NineGridCollectData;
import com.soltavex.nlpi.module.mission.NineGridData;
import com.soltavex.nlpi.module.mission.Rewards;
import com.soltavex.nlpi.module.user_info.UserLoginInfo;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.search.BarcodeCaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every field that the load and click paths use is filled in onCreate from the arguments that
 * newInstance stores.
 */
public class NineGridFragment extends Fragment {
    private static final String ARG_KEY_MISSION_ID_TAG = "arg_key_mission_id_tag";
    private static final String ARG_KEY_MISSION_NAME = "arg_key_mission_name";
    private static final String ARG_KEY_MISSION_DES = "arg_key_mission_des";
    private static final String ARG_KEY_MISSION_TYPE = "arg_key_mission_type";
    private static final String ARG_KEY_MISSION_USER_LAT = "arg_key_mission_user_lat";
    private static final String ARG_KEY_MISSION_USER_LON = "arg_key_mission_user_lon";
    private static final String ARG_KEY_MISSION_REQUIRE_INDOOR = "arg_key_mission_require_indoor";
    private static final String ARG_KEY_MISSION_REQUIRE_QR = "arg_key_mission_require_qr";
    private static final String ARG_KEY_MISSION_POSITION = "arg_key_mission_position";
    public static final String TAG = "fragment_tag_nine_grid";
    public static String NINE_GRID_TITLE = "nine grid names";
    public static String NOW_NG_FEEDBACK = "now nine grids";
    public static String TARGET_POI_ID = "mission target poi id";
    public static String M_ID = "M_ID";
    public static String ARR_POSITION = "array position";
    public static final int RW_REQUEST_CODE = 103;
    public static final String RW_DES = "RW_DES";
    public static final String RW_NAME = "RW_NAME";
    public static final String RW_IMG = "RW_IMG";
    public static final String RW_FIN = "RW_FIN";
    /**
     * The adapter holds this same list object, so each prepare method clears it, refills it in
     * place and calls notifyDataSetChanged.
     */
    private List<NineGrid> mList;
    private NineGridAdapter mAdapter;
    private RecyclerView recyclerView;
    public TextView getRewardBtn, getRewardAlreadyBtn;
    private View mView;
    private String title, requireIndoor, requireQR;
    private Handler mHandler;
    private String desc;
    private String type;
    private String mId;
    private String userLastLat, userLastLon;
    private String userId;
    private Rewards[] rewardFeedback = null;
    private Dialog settingsDialog;

    /**
     * Only one of these two is set, depending on type; the adapter and the click handler index it
     * directly by grid position.
     */
    private NineGridData myNineGridData = null;
    private NineGridCollectData myNineGridCollectData = null;
    /**
     * Card images indexed by role: 0 is an open card that responds to taps, 2 is a completed card,
     * 3 is an empty cell; the click handler acts only on cells whose thumbnail equals covers[0].
     */
    int[] covers = {R.mipmap.expocard_unknow, R.mipmap.expocard_lock, R.mipmap.expocard_complete, R.mipmap.expocard_non};
    /**
     * Filled by makeReq from the reward entry whose m_id matches this mission, then passed
     * unchanged to RewardCollectFragment.
     */
    private String rw_title = null, rw_desc = null, m_id = null,
            rw_img = null, rw_enable = null;
    /**
     * Once isMissionFinish is true, taps on random-type cards do nothing, so the draw request is
     * sent at most once while the flag holds.
     */
    private boolean rw_fin = false, isMissionFinish = false;
    /**
     * Count of entries in the reward's comma-separated grid_now value; it stays at its previous
     * value when grid_now is "0".
     */
    private int rw_count = 0;

    /**
     * Remembers which collect cell was tapped across the scanner round trip, because
     * onActivityResult gets only the scanned code and setCollectionComplete sends this id.
     */
    private String ng_id;

    private String[] pIds;

    /**
     * Request code that ties the scanner result in onActivityResult to the launch in the collect
     * click branch.
     */
    private int RC_BARCODE_CAPTURE = 9001;


    /**
     * Event type 41 is posted by the random draw on success, so a finished draw reloads the page
     * through makePageDataReq.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent event) {
        if (event.getType() == 41) {
            makePageDataReq();
        }
    }

    /**
     * position is written to the arguments, and the coordinates are kept as strings and parsed
     * only when a nine_grid card is tapped.
     */
    public static NineGridFragment newInstance(String mId, String title, String desc, String type, String requireQR, String requireIndoor, int position, String userLastLat, String userLastLon) {
        NineGridFragment fragment = new NineGridFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_MISSION_ID_TAG, mId);
        args.putString(ARG_KEY_MISSION_NAME, title);
        args.putString(ARG_KEY_MISSION_DES, desc);
        args.putString(ARG_KEY_MISSION_TYPE, type);
        args.putInt(ARG_KEY_MISSION_POSITION, position);
        args.putString(ARG_KEY_MISSION_USER_LAT, userLastLat);
        args.putString(ARG_KEY_MISSION_USER_LON, userLastLon);
        args.putString(ARG_KEY_MISSION_REQUIRE_INDOOR, requireIndoor);
        args.putString(ARG_KEY_MISSION_REQUIRE_QR, requireQR);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // reload the page data shortly after returning to this page
        mHandler = new Handler();
        // Each resume schedules one more reload, so returning from the description page or the
        // scanner refreshes completion state through makePageDataReq.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("NLPI_LOG", "notifyDataSetChanged");
                makePageDataReq();
            }
        }, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built with no parent, so the returned root does not take layout params from a container.
        mView = inflater.inflate(R.layout.nine_grid_activity, null, false);
        TextView textViewTitle = mView.findViewById(R.id.mission_title_tv);
        TextView textViewDesc = mView.findViewById(R.id.mission_desc_tv);
        textViewTitle.setText(title);
        textViewDesc.setText(desc);

        getRewardAlreadyBtn = mView.findViewById(R.id.already_collect_rewards_btn);
        getRewardBtn = mView.findViewById(R.id.collect_rewards_btn);
        // The collect button does not open the reward page at once; makeReq fetches rewards first
        // and navigates in its success callback.
        getRewardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeReq();
            }
        });
        Toolbar toolbar = mView.findViewById(R.id.nine_grid_action_bar);
        toolbar.findViewById(R.id.fragment_mission_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        toolbar.findViewById(R.id.fragment_mission_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Event type 19 is posted for the home button; its handling is outside this class.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });
        mList = new ArrayList<>();
        // The list starts empty, so the grid shows nothing until the first load fills it after
        // resume.
        mAdapter = new NineGridAdapter(getActivity(), mList);

        recyclerView = (RecyclerView) mView.findViewById(R.id.reward_pic_iv);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        int incomSp = 12;
        // 12 dp of spacing with edges included, in three columns to match the GridLayoutManager
        // span count.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, dpToPx(incomSp), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);


        return mView;
    }

    /**
     * Binds each card from two sources at once: the image in worksList and, for nine_grid and
     * collect, the server data in myNineGridData or myNineGridCollectData at the same index.
     */
    class NineGridAdapter extends RecyclerView.Adapter<NineGridAdapter.MyViewHolder> {
        private List<NineGrid> worksList;
        private Context mContext;

        /**
         * Caches the card's title and image views so a recycled card does not look them up again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public ImageView thumbnail;

            public MyViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.title);
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            }
        }


        public NineGridAdapter(Context mContext, List<NineGrid> worksList) {
            this.mContext = mContext;
            this.worksList = worksList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nine_grid_card, parent, false);
            return new MyViewHolder(itemView);
        }


        /**
         * Glide first loads the stored thumbnail, then the type branches below may overwrite the
         * image resource directly from the server data.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            NineGrid nineGridCard = worksList.get(position);
            Glide.with(mContext).load(nineGridCard.getThumbnail()).into(holder.thumbnail);

            // The position < 9 guard keeps the direct array index within the nine cells that
            // prepareData builds.
            if(type.equals("nine_grid") && position < 9) {
                holder.title.setText(myNineGridData.getNine_grid()[position].getNg_title());
                // A cell with no p_id shows the empty card; a cell with a p_id shows the completed
                // card when ng_complete is true and the open card otherwise.
                if (myNineGridData.getNine_grid()[position].getP_id() != null) {
                    if (!myNineGridData.getNine_grid()[position].getNg_complete())
                        holder.thumbnail.setImageResource(R.mipmap.expocard_unknow);
                    else if (myNineGridData.getNine_grid()[position].getNg_complete()) // open image
                        holder.thumbnail.setImageResource(R.mipmap.expocard_complete);
                    else
                        holder.thumbnail.setImageResource(R.mipmap.expocard_lock);
                } else if (myNineGridData.getNine_grid()[position].getP_id() == null)
                    holder.thumbnail.setImageResource(R.mipmap.expocard_non);
            }
            else if(type.equals("random")) {
                // Random cards show the image stored for them in mList, which the success callback
                // updates along with the tapped holder.
                holder.thumbnail.setImageResource(nineGridCard.getThumbnail());

            }
            else if(type.equals("collect") && position < 9) {
                // Collect cards show completed or open based only on ng_complete; no title is set
                // for this type.
                if (!myNineGridCollectData.getNine_grid()[position].getNg_complete())
                    holder.thumbnail.setImageResource(R.mipmap.expocard_unknow);
                else if (myNineGridCollectData.getNine_grid()[position].getNg_complete())
                    holder.thumbnail.setImageResource(R.mipmap.expocard_complete);
            }
            // Taps are ignored unless the cell's thumbnail in mList is covers[0], so completed and
            // empty cards cannot start a task.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    //MISSION
                    //GRID
                    if(mList.get(position).getThumbnail()==covers[0]){

                        // Opens the description page for the tapped cell; userLastLat and
                        // userLastLon must parse as doubles, or parseDouble throws before the page
                        // opens.
                        if(type.equals("nine_grid")){
                            AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.container_ninegrid_navi,
                                    MissionDescriptionFragment.newInstance(
                                            myNineGridData.getNine_grid()[position].getP_describe(),
                                            myNineGridData.getNine_grid()[position],
                                            mId,
                                            position,
                                            requireIndoor,
                                            new LatLng(Double.parseDouble(userLastLat), Double.parseDouble(userLastLon))
                                    ), "fragment_tag_mission_description");
                        }
                        //BINGO
                        else if(type.equals("random") && !isMissionFinish) {
                            // An indoor-only mission is refused, and the page popped, when the
                            // user is neither in the building nor picked up by the beacon scan.
                            if (requireIndoor.equals("Y") && !DataCacheManager.getInstance().isInBuilding(getActivity()) && !MainActivity.scanBeacon) {
                                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.mission_error_not_in_building_random);
                                getActivity().getSupportFragmentManager().popBackStack();
                            } else {
                                // Asks the server to draw a result for this user and mission;
                                // userId comes from the last makePageDataReq or makeReq call.
                                isMissionFinish = true;
                                NLPIApi.getInstance().getMissionProbability(getActivity(), mId, userId, new NetworkManager.NetworkManagerListener<BingoData>() {

                                    @Override
                                    public void onSucceed(BingoData bingoData) {
                                        DialogTools.getInstance().dismissProgress(getActivity());
                                        // Posting 41 makes onEvent reload the page, and setting
                                        // isMissionFinish blocks any further draw from this
                                        // screen.
                                        EventBus.getDefault().post(new OmniEvent(41, ""));
                                        isMissionFinish = true;
                                        // A win marks the tapped card complete, shows the collect
                                        // button and a win dialog; a loss marks it empty and
                                        // changes the already-collected label to the failure text.
                                        if (bingoData.getBingo()) {
                                            mList.get(position).setThumbnail(covers[2]);
                                            holder.thumbnail.setImageResource(R.mipmap.expocard_complete);
                                            getRewardAlreadyBtn.setVisibility(View.GONE);
                                            getRewardBtn.setVisibility(View.VISIBLE);
                                            Dialog dialog = new Dialog(getActivity());
                                            Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
                                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                            dialog.setContentView(getLayoutInflater().inflate(R.layout.bingo_image_layout, null));
                                            dialog.show();
                                        } else {
                                            mList.get(position).setThumbnail(covers[3]);
                                            holder.thumbnail.setImageResource(R.mipmap.expocard_non);
                                            getRewardAlreadyBtn.setText(R.string.mission_fail);
                                            Dialog dialog = new Dialog(getActivity());
                                            Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
                                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                            dialog.setContentView(getLayoutInflater().inflate(R.layout.bingo_fail_image_layout, null));
                                            dialog.show();
                                        }
                                    }

                                    // A failed draw resets isMissionFinish to false, so the user
                                    // can tap again.
                                    @Override
                                    public void onFail(String errorMessage, boolean isServerError) {
                                        isMissionFinish = false;
                                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, R.string.error_dialog_message_text_unstable_network);
                                    }
                                });
                            }
                        }
                        //QRCODE
                        else if(type.equals("collect")){
                            // Same indoor check as the random branch, with a message worded for
                            // collection.
                            if(requireIndoor.equals("Y") && !DataCacheManager.getInstance().isInBuilding(getActivity()) && !MainActivity.scanBeacon ){
                                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.mission_error_not_in_building);
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                            else {
                                // The cell id is saved before the scanner starts because the
                                // result comes back in a separate callback.
                                ng_id = myNineGridCollectData.getNine_grid()[position].getNg_id();
                                Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
                                intent.putExtra("AutoFocus", true);
                                intent.putExtra("UseFlash", true);
                                intent.putExtra("ScanType", "qrcode");
                                intent.putExtra("Language", LocaleManager.getLanguage(getContext()));
                                // Startup options travel as extras; the language value comes from
                                // LocaleManager so the scanner screen matches the app locale.
                                startActivityForResult(intent, RC_BARCODE_CAPTURE);
                            }
                        }
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            return worksList.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments here so title and desc are set before onCreateView puts them on
        // screen.
        makeJsonObjReq();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Opens the reward page with whatever rw_* values makeReq left; if no reward matched this
     * mission, they keep their earlier values.
     */
    private void goRwCollectAct() {

        AnimationFragmentManager.getInstance().replaceFragmentPage(this.getActivity(), R.id.main_mission_container,
                RewardCollectFragment.newInstance(rw_title, rw_desc, m_id, rw_img, rw_enable, rw_fin, rw_count,type), "fragment_tag_reward_collect");
    }

    /**
     * Builds the nine_grid cards; it expects nine_grid to hold at least nine entries and
     * RewardListFragment.rewardFeedback to be filled, since both are indexed without checks.
     */
    private void prepareData() {

        // A finished mission first shows the collect button; the reward check below runs later, so
        // a "Done" reward overrides it with the received label.
        if (myNineGridData.getIs_finish()) {
            getRewardAlreadyBtn.setVisibility(View.GONE);
            getRewardBtn.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < RewardListFragment.rewardFeedback.length; i++) {
            if (RewardListFragment.rewardFeedback[i].getM_id().equals(mId)) {
                if (RewardListFragment.rewardFeedback[i].getRws_enabled().equals("Done")) {
                    getRewardAlreadyBtn.setVisibility(View.VISIBLE);
                    getRewardBtn.setVisibility(View.GONE);
                    getRewardAlreadyBtn.setText(R.string.received);
                }
            }
        }

        // Exactly one card is added per index, so mList.get(i) below always refers to the card
        // just added for cell i.
        mList.clear();
        Log.d("@@@!", "prepareData: " + String.valueOf(myNineGridData.getNine_grid().length));
        Log.d("@@@!", "is finish: " + myNineGridData.getIs_finish());
        pIds = new String[9];
        List<String> pids = new ArrayList<>();
        // For example, cells with p_id set and ng_complete false at index 0 and true at index 4,
        // and null p_id elsewhere, give open, empty, empty, empty, completed, then four empty
        // cards.
        for (int i = 0; i < 9; i++) {
            if (myNineGridData.getNine_grid()[i].getP_id() != null) {
                pids.add(myNineGridData.getNine_grid()[i].getP_id());
                mList.add(myNineGridData.getNine_grid()[i]);
                if (!myNineGridData.getNine_grid()[i].getNg_complete())
                    mList.get(i).setThumbnail(covers[0]);
                else if (myNineGridData.getNine_grid()[i].getNg_complete()) // open image
                    mList.get(i).setThumbnail(covers[2]);
                else
                    mList.get(i).setThumbnail(covers[0]);
            } else if (myNineGridData.getNine_grid()[i].getP_id() == null) // none
                mList.add(new NineGrid(covers[3]));
        }

        // Rebinding all cards also refreshes the titles and images that onBindViewHolder reads
        // from myNineGridData.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The random type makes no request of its own here; its state comes only from the cached
     * reward list in RewardListFragment.
     */
    private void prepareDataProbability() {

        // For this mission's entry, "Done" means already received, "SORRY" means the draw was
        // lost, and a finished flag alone means won but not yet collected; each case blocks
        // further draws.
        for (int i = 0; i < RewardListFragment.rewardFeedback.length; i++) {
            if (RewardListFragment.rewardFeedback[i].getM_id().equals(mId)) {
                if (RewardListFragment.rewardFeedback[i].getRws_enabled().equals("Done")) {
                    isMissionFinish = true;
                    getRewardAlreadyBtn.setVisibility(View.VISIBLE);
                    getRewardBtn.setVisibility(View.GONE);
                    getRewardAlreadyBtn.setText(R.string.received);
                    // settingsDialog is created once per fragment, so the many reloads from resume
                    // and event 41 never stack result dialogs.
                    if(settingsDialog == null) {
                        settingsDialog = new Dialog(getActivity());
                        Objects.requireNonNull(settingsDialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
                        settingsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        settingsDialog.setContentView(getLayoutInflater().inflate(R.layout.bingo_image_layout, null));
                        settingsDialog.show();
                    }
                }
                else if (RewardListFragment.rewardFeedback[i].getRws_enabled().equals("SORRY")) {
                    // A lost draw shows the failure text in place of the received label and the
                    // failure image dialog.
                    isMissionFinish = true;
                    getRewardAlreadyBtn.setVisibility(View.VISIBLE);
                    getRewardBtn.setVisibility(View.GONE);
                    getRewardAlreadyBtn.setText(R.string.mission_fail);
                    if(settingsDialog == null) {
                        settingsDialog = new Dialog(getActivity());
                        Objects.requireNonNull(settingsDialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
                        settingsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        settingsDialog.setContentView(getLayoutInflater().inflate(R.layout.bingo_fail_image_layout, null));
                        settingsDialog.show();
                    }
                }
                else if(RewardListFragment.rewardFeedback[i].getIs_finish()){
                    // Won but not collected: the collect button stays visible so the user can go
                    // to the reward page.
                    isMissionFinish = true;
                    getRewardAlreadyBtn.setVisibility(View.GONE);
                    getRewardBtn.setVisibility(View.VISIBLE);
                    if(settingsDialog == null) {
                        settingsDialog = new Dialog(getActivity());
                        Objects.requireNonNull(settingsDialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
                        settingsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        settingsDialog.setContentView(getLayoutInflater().inflate(R.layout.bingo_image_layout, null));
                        settingsDialog.show();
                    }
                }
            }
        }

        mList.clear();
        // All nine random cards start open; which card was tapped is not kept across reloads.
        for (int i = 0; i < 9; i++) {
            mList.add(new NineGrid(covers[0]));
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the collect cards; like prepareData it expects nine entries in nine_grid and a filled
     * RewardListFragment.rewardFeedback.
     */
    private void prepareDataCollect() {
        if (myNineGridCollectData.getIs_finish()) {
            getRewardAlreadyBtn.setVisibility(View.GONE);
            getRewardBtn.setVisibility(View.VISIBLE);
        }
        // Checked after the finish flag so that "Done" wins and shows the received label instead
        // of the collect button.
        for (int i = 0; i < RewardListFragment.rewardFeedback.length; i++) {
            if (RewardListFragment.rewardFeedback[i].getM_id().equals(mId)) {
                if (RewardListFragment.rewardFeedback[i].getRws_enabled().equals("Done")) {
                    getRewardAlreadyBtn.setVisibility(View.VISIBLE);
                    getRewardBtn.setVisibility(View.GONE);
                    getRewardAlreadyBtn.setText(R.string.received);
                }
            }
        }

        mList.clear();
        // Completed cells get covers[2] and are no longer tappable; all others get covers[0] and
        // open the scanner.
        for (int i = 0; i < 9; i++) {
            if (myNineGridCollectData.getNine_grid()[i].getNg_complete())
                mList.add(new NineGrid(covers[2]));
            else
                mList.add(new NineGrid(covers[0]));
        }

        mAdapter.notifyDataSetChanged();
    }


    /**
     * Fetches all of the user's rewards, picks the one for this mission, then navigates; the page
     * opens only after a successful response.
     */
    private void makeReq() {
        UserLoginInfo userLoginInfo = UserInfoManager.getInstance().getUserInfo(getActivity());
        // Without a logged-in user holding a server token, the request is sent with user id "0".
        if (userLoginInfo != null && !TextUtils.isEmpty(userLoginInfo.getServerLoginToken())) {
            userId = userLoginInfo.getId();
        } else {
            userId = "0";
        }
        NLPIApi.getInstance().getRewards(getActivity(), "reward", userId, new NetworkManager.NetworkManagerListener<Rewards[]>() {
            @Override
            public void onSucceed(Rewards[] r) {
                rewardFeedback = r;

                // If several entries share this mission id, the last one's values are kept.
                for (int i = 0; i < rewardFeedback.length; i++) {
                    if (rewardFeedback[i].getM_id().equals(mId)) {
                        rw_title = rewardFeedback[i].getRw_title();
                        rw_desc = rewardFeedback[i].getRw_describe();
                        m_id = rewardFeedback[i].getM_id();
                        rw_img = rewardFeedback[i].getRw_img();
                        rw_enable = rewardFeedback[i].getRws_enabled();
                        rw_fin = rewardFeedback[i].getIs_finish();
                        // The grid_now value is split on commas to count collected cells, for
                        // example "2,5,8" gives 3; "0" means none and is skipped.
                        if (!rewardFeedback[i].getGrid_now().equals("0"))
                            rw_count = (rewardFeedback[i].getGrid_now().split(",")).length;

                    }
                }
                // Progress is dismissed only on success; the failure path shows an error dialog
                // instead and stays on this page.
                DialogTools.getInstance().dismissProgress(getActivity());
                goRwCollectAct();
            }

            @Override
            public void onFail(String errorMessage, boolean isServerError) {
                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, R.string.error_dialog_message_text_unstable_network);
            }
        });
    }


    /**
     * Converts density-independent pixels to whole pixels; for example 12 dp at density 2.0 gives
     * 24 px, rounded to the nearest pixel.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /**
     * Spreads the spacing evenly across columns by giving each cell a share of the left and right
     * gap based on its column.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The adapter position sets the column and whether the card is in the first row.
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;
            if (includeEdge) {
                // With three columns and 36 px spacing, columns 0, 1 and 2 get left offsets 36,
                // 24, 12 and right offsets 12, 24, 36, so every gap between cards and every outer
                // edge is 36 px.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                // Only the first row gets top spacing; every row gets bottom spacing, so the space
                // between rows is not doubled.
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without edges, the same split is used inside the grid only: columns 0, 1, 2 with
                // 36 px get left 0, 12, 24 and right 24, 12, 0.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the scanner request code with a "Barcode" extra is handled;
        // other results are dropped without a message.
        if (resultCode == CommonStatusCodes.SUCCESS) {
            if (requestCode == RC_BARCODE_CAPTURE) {
                if (data != null) {
                    Set<String> keys = data.getExtras().keySet();
                    if (keys.contains("Barcode")) {
                        String code = data.getStringExtra("Barcode");
                        Log.e("NLPI_LOG", "code : " + code);
                        boolean flag = false;
                        // The scanned text is compared against the mission's QR code list from the
                        // last collect load, so a scan needs myNineGridCollectData to be set.
                        String[] codes = myNineGridCollectData.getQR_code();
                        // Each matching entry calls setCollectionComplete, so a code listed twice
                        // sends the completion request twice.
                        for (String s : codes) {
                            if (code.equals(s)) {
                                setCollectionComplete(code);
                                flag = true;
                            }
                        }
                        // The error dialog appears only when no entry matched.
                        if (!flag) {
                            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.mission_error_code_title, R.string.mission_error_code_message);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports the scanned code for the saved cell; the server result picks the dialog, and the
     * grid updates on the next resume reload.
     */
    private void setCollectionComplete(String code) {
        UserLoginInfo userLoginInfo = UserInfoManager.getInstance().getUserInfo(getActivity());
        // This takes the user id from the stored login, falling back to "0" when there is none.
        String userId = userLoginInfo != null ? userLoginInfo.getId() : "0";
        NLPIApi.getInstance().setCollectionComplete(this.getActivity(), mId, userId, code, ng_id,
                new NetworkManager.NetworkManagerListener<MisCompleteData>() {
                    @Override
                    public void onSucceed(MisCompleteData misCompleteData) {

                        DialogTools.getInstance().dismissProgress(getActivity());
                        // The result is a string: "true" shows the success title with no message,
                        // "false" shows the server's data text, and any other value shows nothing
                        // once progress is dismissed.
                        if (misCompleteData.getResult().equals("true")) {
                            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.mission_correct_code_title, "");
                        } else if (misCompleteData.getResult().equals("false")) {
                            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.mission_error_code_title, misCompleteData.getData());
                        }
                    }

                    @Override
                    public void onFail(String errorMessage, boolean isServerError) {
                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_api, errorMessage);
                    }
                });
    }


    /**
     * Reads the arguments into fields and, when a current floor plan id is cached, asks
     * DataCacheManager to resolve that plan's floor number.
     */
    private void makeJsonObjReq() {

        String userCurrentFloorPlanId = DataCacheManager.getInstance().getUserCurrentFloorPlanId();
        if (!TextUtils.isEmpty(userCurrentFloorPlanId)) {
            DataCacheManager.getInstance().getFloorNumberByPlanId(getActivity(), userCurrentFloorPlanId);
        }

        // getArguments must not be null here; fragments made by newInstance always carry the
        // bundle.
        title = getArguments().getString(ARG_KEY_MISSION_NAME);
        desc = getArguments().getString(ARG_KEY_MISSION_DES);
        type = getArguments().getString(ARG_KEY_MISSION_TYPE);
        mId = getArguments().getString(ARG_KEY_MISSION_ID_TAG);
        userLastLat = getArguments().getString(ARG_KEY_MISSION_USER_LAT);
        userLastLon = getArguments().getString(ARG_KEY_MISSION_USER_LON);
        requireIndoor = getArguments().getString(ARG_KEY_MISSION_REQUIRE_INDOOR);
        requireQR = getArguments().getString(ARG_KEY_MISSION_REQUIRE_QR);
        Log.e("userLastLat", userLastLat + "," + userLastLon);
    }

    /**
     * Chooses the loader by type; a type other than the three known ones leaves the grid empty.
     */
    private void makePageDataReq() {
        UserLoginInfo userLoginInfo = UserInfoManager.getInstance().getUserInfo(getActivity());
        // Sets the shared userId field, which the random draw request also uses after this runs.
        if (userLoginInfo != null && !TextUtils.isEmpty(userLoginInfo.getServerLoginToken())) {
            userId = userLoginInfo.getId();
        } else {
            userId = "0";
        }

        // The nine_grid and collect paths fetch fresh grid data and rebuild only on success; a
        // failure keeps the current cards and shows a network error.
        if(type.equals("nine_grid")) {
            NLPIApi.getInstance().getNineGrids(getActivity(), mId, userId, new NetworkManager.NetworkManagerListener<NineGridData>() {
                @Override
                public void onSucceed(NineGridData n) {

                    myNineGridData = n;
                    Log.d("@@@!", "onSucceed: " + mId);
                    prepareData();
                    DialogTools.getInstance().dismissProgress(getActivity());
                }

                @Override
                public void onFail(String errorMessage, boolean isServerError) {
                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, R.string.error_dialog_message_text_unstable_network);
                }
            });
        }
        else if(type.equals("random")) {
            // Random runs at once with no network call, reading the reward list held by
            // RewardListFragment.
            prepareDataProbability();
        }
        else if(type.equals("collect")) {
            // The collect data also holds the QR codes that onActivityResult checks scanned text
            // against.
            NLPIApi.getInstance().getNineGridCollection(getActivity(), mId, userId, new NetworkManager.NetworkManagerListener<NineGridCollectData>() {
                @Override
                public void onSucceed(NineGridCollectData n) {

                    myNineGridCollectData = n;
                    prepareDataCollect();
                    DialogTools.getInstance().dismissProgress(getActivity());
                }

                @Override
                public void onFail(String errorMessage, boolean isServerError) {
                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, R.string.error_dialog_message_text_unstable_network);
                }
            });
        }
    }
}
