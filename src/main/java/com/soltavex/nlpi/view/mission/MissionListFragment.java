/*
 * Shows the missions fetched for the current user in a vertical list, and a tap opens either a
 * barcode scanner or the mission's nine-grid page. onCreate registers with the EventBus and starts
 * the fetch. The response array is kept in missionFeedback, split into parallel arrays and rebuilt
 * into missionList, which the inner adapter binds. Location arrives through bus events after
 * onResume asks for it, and startNineGridActivity passes it on, or a fixed start point when none
 * has come. The fields mis and pos hold the mission last bound or tapped, so onActivityResult can
 * check a scanned code against it.
 */
package com.soltavex.nlpi.view.mission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.mission.Mission;
import com.soltavex.nlpi.module.user_info.UserLoginInfo;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.NLPIText;
import com.soltavex.nlpi.view.search.BarcodeCaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MissionListFragment extends Fragment {

    /**
     * Rebuilt by createMissionList in the same order as missionFeedback, so a list position also
     * indexes missionFeedback and mMissionImgs; onCreateView resets it to empty.
     */
    private List<Mission> missionList;
    private AdventureAdapter missionAdapter;
    private RecyclerView recyclerView;

    /**
     * Raw array from the last successful getMission call; null until a response arrives.
     */
    private Mission[] missionFeedback;
    /**
     * Mission most recently bound or tapped; onActivityResult compares the scanned code with its
     * QR code and opens it by pos.
     */
    private Mission mis;
    /**
     * Image URLs aligned with missionFeedback; a null entry makes the card clear its image instead
     * of loading one.
     */
    String[] mMissionImgs;
    private int pos;
    /**
     * Latest location taken from bus events 22 or 23; while it is null, startNineGridActivity uses
     * the fixed NLPIText start coordinates.
     */
    private Location mLastLocation;
    /**
     * Set by makeReq to the stored id, or "0" without a login token; event 40 resets it, using ""
     * without a token.
     */
    private String userId;
    private EventBus mEventBus;

    public static final String MISSION_ID_TAG = "mission id";
    public static final String MISSION_NAME = "mission title";
    public static final String MISSION_DES = "mission describe";
    public static final String MISSION_USER_LAT = "last lat";
    public static final String MISSION_USER_LON = "last lon";
    public static final String MISSION_POSITION = "mission list position";
    public static final int NINE_GRID_REQUEST_CODE = 102;

    /**
     * Request code for the scanner launch; onActivityResult needs it to tell scanner results from
     * other results.
     */
    private int RC_BARCODE_CAPTURE = 9001;


    /**
     * Runs on the main thread. Types 22 and 23 both treat the payload as a Location, store it and
     * close the progress dialog opened in onResume. Type 40 recomputes userId from the stored
     * login info. Other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent event) {
        switch (event.getType()) {
            case 22:
                mLastLocation = (Location) event.getObj();
                DialogTools.getInstance().dismissProgress(getContext());

                break;
            case 23:
                mLastLocation = (Location) event.getObj();
                DialogTools.getInstance().dismissProgress(getContext());
                break;
            case 40:
                UserLoginInfo userLoginInfo = UserInfoManager.getInstance().getUserInfo(getActivity());
                if (userLoginInfo != null && !TextUtils.isEmpty(userLoginInfo.getServerLoginToken())) {
                    userId = userLoginInfo.getId();
                } else {
                    userId = "";
                }
                break;
        }

    }

    public static MissionListFragment newInstance() {

        return new MissionListFragment();
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
    }

    /**
     * Registering here and unregistering in onDestroy keeps events arriving while the view is
     * gone. Calling makeReq in onCreate rather than onCreateView fetches the list once per
     * fragment instance, not once per view rebuild.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        mEventBus.register(this);
        makeReq();

    }

    /**
     * Each resume shows a progress dialog and posts event 21 with an empty payload; the dialog is
     * closed again when event 22 or 23 arrives or when the missions load.
     */
    @Override
    public void onResume() {

        super.onResume();

        DialogTools.getInstance().showProgress(getContext());
        mEventBus.post(new OmniEvent(21, ""));

    }

    /**
     * The null check covers a destroy that happens before onCreate has set the bus.
     */
    @Override
    public void onDestroy() {

        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with no parent, so the container's layout params are not applied here. The
        // adapter is attached later, in createMissionList, once data has arrived.
        View view = inflater.inflate(R.layout.fragment_mission_list, null, false);

        missionList = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.adventure_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A fixed size lets RecyclerView skip measuring itself again when the items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return view;
    }

    /**
     * Copies each field of every Mission in missionFeedback into index-aligned arrays, keeps the
     * image array in mMissionImgs for binding, and passes all the arrays to createMissionList.
     * Needs missionFeedback to be non-null; an empty array gives an empty list. Example: a
     * response of three missions gives arrays of length 3, and index 1 of each array describes the
     * second mission.
     */
    private void setMissionData() {

        String[] mMissionTitles = new String[missionFeedback.length];
        String[] mMissionIds = new String[missionFeedback.length];
        String[] mMissionType = new String[missionFeedback.length];
        String[] mMissionDescribes = new String[missionFeedback.length];
        String[] mFives = new String[missionFeedback.length];
        String[] mInov = new String[missionFeedback.length];
        String[] mCodes = new String[missionFeedback.length];
        String[] mRequireQr = new String[missionFeedback.length];
        String[] mRequireIndoor = new String[missionFeedback.length];


        int[] rewardCount = new int[missionFeedback.length];

        for (int i = 0; i < missionFeedback.length; i++) {
            mMissionTitles[i] = missionFeedback[i].getM_title();
            mMissionIds[i] = missionFeedback[i].getM_id();
            mMissionType[i] = missionFeedback[i].getM_type();
            mMissionDescribes[i] = missionFeedback[i].getM_describe();
            mFives[i] = missionFeedback[i].getIs_finish();
            mInov[i] = missionFeedback[i].getM_img();
            mCodes[i] = missionFeedback[i].getQrcode();
            mRequireQr[i] = missionFeedback[i].getM_require_qr();
            mRequireIndoor[i] = missionFeedback[i].getM_require_indoor();
            rewardCount[i] = missionFeedback[i].getRw_remainng();
        }
        mMissionImgs = mInov;
        createMissionList(mMissionTitles, mMissionIds, mMissionType, mMissionDescribes, mInov, mFives, mCodes, mRequireQr, mRequireIndoor, rewardCount);
    }

    /**
     * Clears the list, builds one Mission per index from the parallel arrays, then attaches a new
     * adapter over missionList. Every array must be at least as long as mMissionIds;
     * setMissionData makes them all the same length.
     */
    private void createMissionList(String[] mMissionTitles, String[] mMissionIds, String[] mMissionType, String[] mMissionDescribes, String[] mMissionImgs, String[] mFives, String[] qrcode, String[] mRequireQr, String[] mRequireIndoor, int[] rewardCount) {

        if (missionList.size() > 0) {
            missionList.clear();
        }

        for (int i = 0; i < mMissionIds.length; i++) {
            Mission mission = new Mission(mMissionTitles[i], mMissionIds[i], mMissionType[i], mMissionDescribes[i], mMissionImgs[i], mFives[i], qrcode[i], mRequireQr[i], mRequireIndoor[i], rewardCount[i]);
            missionList.add(mission);
        }

        missionAdapter = new AdventureAdapter(getActivity(), missionList);
        recyclerView.setAdapter(missionAdapter);
        missionAdapter.notifyDataSetChanged();
    }

    /**
     * Takes the title from missionList. It reads the type, finish state, enable state and
     * remaining count from missionFeedback, and the image from mMissionImgs, at the same position.
     * This depends on createMissionList keeping all three aligned.
     */
    class AdventureAdapter extends RecyclerView.Adapter<AdventureAdapter.mViewHolder> {

        private Context context;
        private List<Mission> adventures;

        public AdventureAdapter(Context context, List<Mission> adventures) {
            this.context = context;
            this.adventures = adventures;
        }

        @Override
        public mViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mission_list_card_view, parent, false);
            return new mViewHolder(view);
        }

        @Override
        public void onBindViewHolder(mViewHolder holder, int position) {

            // Binding also overwrites the fragment's pos and mis with the row just bound.
            pos = position;

            mis = adventures.get(position);
            // Clearing on null resets a recycled card whose image came from an earlier row.
            if (mMissionImgs[position] != null)
                Glide.with(context).load(mMissionImgs[position]).into(holder.titlePic);
            else
                Glide.with(context).clear(holder.titlePic);
            holder.title.setText(mis.getM_title());

            // Non-random missions show how many rewards remain: with 5 left it reads "Last5" when
            // the language contains "en", and the Chinese counter text holding 5 otherwise. Random
            // missions hide the count.
            if (!missionFeedback[position].getM_type().equals("random")) {
                holder.remain.setVisibility(View.VISIBLE);
                if (LocaleManager.getLanguage(getActivity()).contains("en"))
                    holder.remain.setText("Last" + mis.getRw_remainng());
                else
                    holder.remain.setText("剩餘" + mis.getRw_remainng() + "份");
            } else {
                holder.remain.setVisibility(View.GONE);
            }
            // A finished mission gets the received tag, labelled failed when rws_enabled is
            // "SORRY" and complete otherwise. An unfinished row gets back the drawable and text
            // saved in the holder constructor, because a recycled holder may still carry a
            // finished row's tag.
            if (missionFeedback[position].getIs_finish().equals("true")) {
                holder.doneTag.setImageResource(R.drawable.tag_received_bg);
                if (missionFeedback[position].getRws_enabled().equals("SORRY"))
                    holder.doneTag_tv.setText(R.string.mission_fail);
                else
                    holder.doneTag_tv.setText(R.string.mission_complete);

            } else {
                holder.doneTag.setImageDrawable(holder.defaultTag);
                holder.doneTag_tv.setText(holder.defaultTagText);
            }

            // Checked last, so it overrides the label set above even on finished rows: a finished
            // non-random mission with 0 left keeps the received tag image but reads as reward
            // unavailable.
            if (missionFeedback[position].getRw_remainng() == 0 && !missionFeedback[position].getM_type().equals("random")) {

                holder.doneTag_tv.setText(R.string.reward_unavailable);
            }


            // A mission that needs a QR scan ("Y") and is not finished ("false") opens the scanner
            // for a result. Anything else, finished QR missions included, goes straight to the
            // nine-grid page. The tapped row is stored in mis and pos first, for onActivityResult.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mis = adventures.get(position);
                    pos = position;
                    if (mis.getM_require_qr().equals("Y") && mis.getIs_finish().equals("false")) {
                        Intent intent_barCode = new Intent(getActivity(), BarcodeCaptureActivity.class);
                        intent_barCode.putExtra("AutoFocus", true);
                        intent_barCode.putExtra("UseFlash", true);
                        intent_barCode.putExtra("ScanType", "random");
                        intent_barCode.putExtra("Language", LocaleManager.getLanguage(getContext()));
                        startActivityForResult(intent_barCode, RC_BARCODE_CAPTURE);
                    } else
                        startNineGridActivity(mis, pos);
                }
            });

            // Same routing as the title tap, so either part of the card opens the mission.
            holder.titlePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mis = adventures.get(position);
                    pos = position;
                    if (mis.getM_require_qr().equals("Y") && mis.getIs_finish().equals("false")) {
                        Intent intent_barCode = new Intent(getActivity(), BarcodeCaptureActivity.class);
                        intent_barCode.putExtra("AutoFocus", true);
                        intent_barCode.putExtra("UseFlash", true);
                        intent_barCode.putExtra("ScanType", "random");
                        intent_barCode.putExtra("Language", LocaleManager.getLanguage(getContext()));
                        startActivityForResult(intent_barCode, RC_BARCODE_CAPTURE);
                    } else
                        startNineGridActivity(mis, pos);
                }

            });

        }

        @Override
        public int getItemCount() {
            // Counts the fragment's missionList, the same list that was passed in as adventures.
            return missionList.size();
        }

        /**
         * Saves the tag's drawable and text from the layout when the holder is created, so
         * onBindViewHolder can restore them on unfinished rows.
         */
        public class mViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public TextView remain;
            public ImageView titlePic;
            public ImageView doneTag;
            public TextView doneTag_tv;
            public Drawable defaultTag;
            public CharSequence defaultTagText;

            public mViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.reward_title);
                titlePic = (ImageView) view.findViewById(R.id.reward_img);
                doneTag = (ImageView) view.findViewById(R.id.mission_done_tag);
                doneTag_tv = (TextView) view.findViewById(R.id.mission_done_tag_tv);
                remain = (TextView) view.findViewById(R.id.reward_remain);
                defaultTag = doneTag.getDrawable();
                defaultTagText = doneTag_tv.getText();
            }
        }
    }

    /**
     * Replaces the content of main_mission_container with a NineGridFragment for the mission,
     * passing the list position and the latitude and longitude as strings.
     */
    private void startNineGridActivity(Mission mis, int pos) {
        if (mLastLocation != null) {
            AnimationFragmentManager.getInstance()
                    .replaceFragmentPage(getActivity(), R.id.main_mission_container, NineGridFragment.newInstance(mis.getM_id(), mis.getM_title(), mis.getM_describe(), mis.getM_type(), mis.getM_require_qr(), mis.getM_require_indoor(), pos, String.valueOf(mLastLocation.getLatitude()), String.valueOf(mLastLocation.getLongitude())), "fragment_tag_nine_grid");

        } else {
            AnimationFragmentManager.getInstance()
                    .replaceFragmentPage(getActivity(), R.id.main_mission_container, NineGridFragment.newInstance(mis.getM_id(), mis.getM_title(), mis.getM_describe(), mis.getM_type(), mis.getM_require_qr(), mis.getM_require_indoor(), pos, String.valueOf(NLPIText.START_LOCATION_LAT), String.valueOf(NLPIText.START_LOCATION_LNG)), "fragment_tag_nine_grid");
        }
    }


    //network

    private void makeReq() {

        // Sends the stored user id when a login token exists, otherwise "0", and asks for the
        // "mission" list. On success the array feeds setMissionData and the progress dialog
        // closes. On failure only the network error dialog is shown, and the list stays as it was.
        UserLoginInfo userLoginInfo = UserInfoManager.getInstance().getUserInfo(getActivity());
        if (userLoginInfo != null && !TextUtils.isEmpty(userLoginInfo.getServerLoginToken())) {
            userId = userLoginInfo.getId();
        } else {
            userId = "0";
        }
        NLPIApi.getInstance().getMission(getActivity(), "mission", userId, new NetworkManager.NetworkManagerListener<Mission[]>() {
            @Override
            public void onSucceed(Mission[] data) {
                missionFeedback = data;
                setMissionData();
                DialogTools.getInstance().dismissProgress(getActivity());

            }

            @Override
            public void onFail(String error, boolean isException) {


                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, R.string.error_dialog_message_text_unstable_network);

            }

        });
    }

    private void openFragmentPage(Fragment fragment, String tag) {
        // Adds the page on activity_main_fl instead of replacing it, so it stacks over the current
        // content.
        AnimationFragmentManager.getInstance()
                .addFragmentPage(getActivity(), R.id.activity_main_fl, fragment, tag);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The two checks are independent: any RESULT_OK posts event 19, while the barcode branch
        // needs CommonStatusCodes.SUCCESS, the scanner's request code and non-null data.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().post(new OmniEvent(19, ""));

        }
        if (resultCode == CommonStatusCodes.SUCCESS && requestCode == RC_BARCODE_CAPTURE && data != null) {
            // A matching code goes on to the nine-grid page for mis at pos; a wrong code shows the
            // wrong-code dialog; a result without a Barcode extra does nothing.
            if (data.getExtras().keySet().contains("Barcode")) {
                String code = data.getStringExtra("Barcode");
                Log.e("NLPI_LOG", "code : " + code + mis.getQrcode());
                if (code.equals(mis.getQrcode())) {
                    startNineGridActivity(mis, pos);
                } else
                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.mission_error_code_title, R.string.mission_error_code_message);

            }
        }
    }
}
