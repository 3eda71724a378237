/*
 * Shows the signed-in user's rewards as a scrolling card list, each card opening a detail page.
 * onCreate registers for EventBus events and sends the rewards request right away. On success the
 * response goes into the static rewardFeedback array. setListData and createRewardList then
 * rebuild it into missionList and attach a new AdventureAdapter to the RecyclerView made in
 * onCreateView, so the list code relies on onCreateView having run before the response arrives.
 * Tapping a card's title or image opens RewardCollectFragment for a signed-in user, and otherwise
 * shows a notice and then the login page.
 */
package com.soltavex.nlpi.view.mission;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.mission.Rewards;
import com.soltavex.nlpi.module.user_info.UserLoginInfo;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.user_info.login.LoginFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RewardListFragment extends Fragment {

    private EventBus mEventBus;
    private Context mContext;
    private View mView;

    private RecyclerView recyclerView;
    private AdventureAdapter
            rewardAdapter;
    private List<Rewards> missionList;
    private String[] missionTitle;

    private Location mLastLocation;
    private ImageView userLevelIcon;
    private TextView userLevel_tv;
    public static final int RW_REQUEST_CODE = 101;
    public static final String RW_DES = "RW_DES";
    public static final String RW_NAME = "RW_NAME";
    public static final String M_ID = "M_ID";
    public static final String RW_IMG = "RW_IMG";
    public static final String RW_FIN = "RW_FIN";
    /**
     * Static, so the latest response is shared by every instance of this fragment and stays after
     * it is destroyed.
     */
    public static Rewards[] rewardFeedback;
    private String userId;
    private List<String> missionId;
    private List<String> missionDescribe;
    /**
     * Mission images taken from rewardFeedback in the same order as missionList, so the adapter
     * can index both by the same row position.
     */
    List<String> mRewardImgs=new ArrayList<>();
    private List<String> openRewardList = new ArrayList<>();
    private String userLevel = "";
    private String userLevelName = "";
    private String userName = "";

    public static RewardListFragment newInstance() {
        RewardListFragment fragment = new RewardListFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mEventBus == null)
            mEventBus = EventBus.getDefault();
        // Registered once per instance here and unregistered in onDestroy, so events reach the
        // fragment for its whole created lifetime, not only while its view exists.
        mEventBus.register(this);

        // Runs before any view exists; the list is filled later, from the network callback.
        makeReq();
    }

    @Override
    public void onDestroy() {
        if (mEventBus != null)
            mEventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_reward_list, null, false);

        if (missionList == null)
            missionList = new ArrayList<>();
        recyclerView = (RecyclerView) mView.findViewById(R.id.adventure_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (rewardAdapter != null)
            recyclerView.setAdapter(rewardAdapter);

        return mView;
    }

    /**
     * Delivered on the main thread, so the handler can touch dialogs and views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent event) {
        switch (event.getType()) {
            // Re-reads the stored login info and keeps the user id only when a server login token
            // is present; otherwise userId is cleared to an empty string.
            case 40:

                UserLoginInfo userLoginInfo = UserInfoManager.getInstance().getUserInfo(getActivity());
                if (userLoginInfo != null && !TextUtils.isEmpty(userLoginInfo.getServerLoginToken())) {
                    userId = userLoginInfo.getId();
                } else {
                    userId = "";
                }
                break;
            // Both event types carry a Location in getObj, which is cached, and the progress
            // dialog is closed.
            case 22:
            case 23:
                mLastLocation = (Location) event.getObj();
                DialogTools.getInstance().dismissProgress(getContext());
                break;
        }
    }

    /**
     * Splits every Rewards in rewardFeedback into parallel lists, one per field, all indexed the
     * same way, then hands them to createRewardList to rebuild the row objects.
     */
    private void setListData() {

        int length = rewardFeedback.length;

        List<String> mTitle = new ArrayList<>();

        List<String> mRewTitle = new ArrayList<>();
        List<String> mId = new ArrayList<>();
        List<String> mType = new ArrayList<>();
        List<String> mDescribe = new ArrayList<>();
        List<String> mImg = new ArrayList<>();
        List<String> mRewImg = new ArrayList<>();
        List<String> isFinished = new ArrayList<>();
        List<String> w_enabled = new ArrayList<>();
        List<String> gridNow = new ArrayList<>();
        List<Integer> rwRemain = new ArrayList<>();

        for (int i = 0; i < rewardFeedback.length; i++) {
            mTitle.add(rewardFeedback[i].getM_title());
            mRewTitle.add(rewardFeedback[i].getRw_title());
            mId.add(rewardFeedback[i].getM_id());
            mType.add(rewardFeedback[i].getM_type());
            mDescribe.add(rewardFeedback[i].getRw_describe());
            // The boolean travels as text and is parsed back by Boolean.valueOf in
            // createRewardList, so true becomes "true" and then true again.
            isFinished.add(String.valueOf(rewardFeedback[i].getIs_finish()));
            mImg.add(rewardFeedback[i].getM_img());
            mRewImg.add(rewardFeedback[i].getRw_img());
            w_enabled.add(rewardFeedback[i].getRws_enabled());
            gridNow.add(rewardFeedback[i].getGrid_now());
            rwRemain.add(rewardFeedback[i].getRw_remainng());
        }

        // Row pictures come from getM_img, while the Rewards objects built below receive
        // getRw_img, which is what the detail page gets.
        mRewardImgs=mImg;
        createRewardList(mRewTitle,mTitle, mType, mId, mDescribe, mRewImg, isFinished, w_enabled, gridNow, rwRemain);

    }

    /**
     * The caller passes the reward titles first and the mission titles second; the Rewards
     * constructor below takes them in that order, then the type before the id.
     */
    private void createRewardList(List<String> rewtitles,List<String> titles, List<String> types, List<String> ids, List<String> describes, List<String> imgs, List<String> finished, List<String> enabled, List<String> nows, List<Integer> remains) {

        //create Rewards objects
        if (missionList.size() > 0) {
            missionList.clear();
        }
        // Every list has the same size because setListData fills them in one loop, so indexing by
        // n stays in range for all of them.
        for (int n = 0; n < types.size(); n++) {

                Rewards rwobj = new Rewards(rewtitles.get(n),titles.get(n), types.get(n), ids.get(n), describes.get(n), imgs.get(n), Boolean.valueOf(finished.get(n)), enabled.get(n), nows.get(n), remains.get(n));
                missionList.add(rwobj);
        }

        // A fresh adapter is built on each response and shares the missionList instance, so
        // getItemCount and the bound rows always read the same list.
        rewardAdapter = new AdventureAdapter(getActivity(), missionList);
        recyclerView.setAdapter(rewardAdapter);

        rewardAdapter.notifyDataSetChanged();
    }

    /**
     * Requests the "reward" list for the current user, sending "0" as the id when there is no
     * server login token.
     */
    private void makeReq() {

        UserLoginInfo userLoginInfo = UserInfoManager.getInstance().getUserInfo(getActivity());
        if (userLoginInfo != null && !TextUtils.isEmpty(userLoginInfo.getServerLoginToken())) {
            userId = userLoginInfo.getId();
        } else {
            userId = "0";
        }
        final  String types="reward";

        NLPIApi.getInstance().getRewards(getActivity(), types, userId, new NetworkManager.NetworkManagerListener<Rewards[]>() {

            @Override
            public void onSucceed(Rewards[] data) {
                // Stored before setListData runs, because setListData reads the static field
                // rather than the callback argument.
                rewardFeedback = data;
                setListData();
                DialogTools.getInstance().dismissProgress(getActivity());
            }

            @Override
            public void onFail(String key, boolean isJsonArray) {

                // On failure only an error dialog is shown; missionList and the adapter keep
                // whatever they held before.
                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, R.string.error_dialog_message_text_unstable_network);
            }
        });

    }

    /**
     * Binds the Rewards rows to card views and sends taps to the detail page or to login.
     */
    class AdventureAdapter extends RecyclerView.Adapter<AdventureAdapter.mViewHolder> {

        private Context context;
        private List<Rewards> adventures;


        public class mViewHolder extends RecyclerView.ViewHolder {
            public ImageView titlePic;
            public TextView remain;
            public TextView title;
            public ImageView doneTag;
            public TextView doneTag_tv;

            public mViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.reward_title);
                titlePic = (ImageView) itemView.findViewById(R.id.reward_img);
                doneTag = (ImageView) itemView.findViewById(R.id.reward_done_tag);
                doneTag_tv = (TextView) itemView.findViewById(R.id.reward_done_tag_tv);
                remain = (TextView) itemView.findViewById(R.id.reward_remain);
            }
        }

        public AdventureAdapter(Context context, List<Rewards> adventures) {
            this.context = context;
            this.adventures = adventures;
        }

        @Override
        public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.reward_list_card_view, parent, false);

            return new mViewHolder(itemView);
        }

        /**
         * Picture, title, remaining count and status tag are all set for the row at this position;
         * the picture comes from mRewardImgs, not from the Rewards object.
         */
        @Override
        public void onBindViewHolder(final mViewHolder holder, final int position) {
            final Rewards mis = adventures.get(position);
            // A null image entry clears the holder's picture, so no earlier row's picture remains.
            if (mRewardImgs.get(position)!=null) {

                Glide.with(context).load(mRewardImgs.get(position)).into(holder.titlePic);
            } else {
                Glide.with(context).clear(holder.titlePic);
                holder.titlePic.setImageDrawable(null);
            }
            holder.title.setText(mis.getM_title());
            // Rows of type "random" hide the remaining count; other rows show it in English or
            // Chinese, chosen by whether the locale language contains "en".
            if (!mis.getM_type().equals("random")) {
                holder.remain.setVisibility(View.VISIBLE);
                if(LocaleManager.getLanguage(getActivity()).contains("en")) {
                    holder.remain.setText("Last" + mis.getRw_remainng());
                }else{
                    holder.remain.setText("剩餘" + mis.getRw_remainng()+"份");
                }
            } else {
                holder.remain.setVisibility(View.GONE);
            }
            // Status order: "None" with a finished mission means available; "Done" means received;
            // "SORRY" means failed; anything else, including "None" for an unfinished mission,
            // means undone.
            if (mis.getRws_enabled().equals("None") && mis.getIs_finish()) {
                holder.doneTag.setImageResource(R.drawable.tag_new_bg);
                holder.doneTag_tv.setText(R.string.reward_available);
            } else if (mis.getRws_enabled().equals("Done")) {
                holder.doneTag.setImageResource(R.drawable.tag_received_bg);
                holder.doneTag_tv.setText(R.string.received);
            } else if (mis.getRws_enabled().equals("SORRY")) {
                holder.doneTag.setImageResource(R.drawable.tag_received_bg);
                holder.doneTag_tv.setText(R.string.mission_fail);
            } else {
                holder.doneTag.setImageResource(R.drawable.tag_received_bg);
                holder.doneTag_tv.setText(R.string.undone);
            }
            // Runs after the status tag, so an empty stock overrides it for non-random rows. For
            // example, a row with "Done" and 0 remaining shows unavailable rather than received.
            if(mis.getRw_remainng()==0&&!mis.getM_type().equals("random")){
                holder.doneTag.setImageResource(R.drawable.tag_received_bg);
                holder.doneTag_tv.setText(R.string.reward_unavailable);
            }
            // The login token is checked on each tap rather than at bind time, so a user who signs
            // in later can open rows that were bound earlier.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserLoginInfo userLoginInfo = UserInfoManager.getInstance().getUserInfo(getActivity());
                    if (userLoginInfo != null && !TextUtils.isEmpty(userLoginInfo.getServerLoginToken())) {

                        openRewardCollectFragment(mis,position);
                    } else {

                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.dialog_message_no_login, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {

                                // The login page is added on the activity's main container only
                                // after the notice is dismissed.
                                openFragmentPage(LoginFragment.newInstance(), "fragment_tag_login");
                            }
                        });
                    }
                }
            });
            // The image uses the same rule as the title, so either part of the card leads to the
            // same place.
            holder.titlePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserLoginInfo userLoginInfo = UserInfoManager.getInstance().getUserInfo(getActivity());
                    if (userLoginInfo != null && !TextUtils.isEmpty(userLoginInfo.getServerLoginToken())) {

                        openRewardCollectFragment(mis,position);
                    } else {

                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.dialog_message_no_login, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {

                                openFragmentPage(LoginFragment.newInstance(), "fragment_tag_login");
                            }
                        });
                    }
                }
            });



        }

        /**
         * Counts the entries in grid_now and passes that count along with the reward fields to the
         * detail page, which replaces this list in the mission container.
         */
        private void openRewardCollectFragment(Rewards mis,int position ) {

            int mis_have=0;
            // The value "0" means no entries; otherwise the count is the number of comma-separated
            // parts, so "3,7,9" gives 3.
            if(!mis.getGrid_now().equals("0")){
                String[] haveGrids=mis.getGrid_now().split(",");
                mis_have=haveGrids.length;
            }

            AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.main_mission_container, RewardCollectFragment.newInstance(mis.getRw_title(),mis.getRw_describe(),mis.getM_id(), mis.getRw_img(), mis.getRws_enabled(), mis.getIs_finish(),mis_have,mis.getM_type()), "fragment_tag_reward_collect");
        }

        @Override
        public int getItemCount() {
            // Reads the outer missionList, the same object this adapter was given as adventures.
            return missionList.size();
        }


    }

    /**
     * Adds, rather than replaces, the target fragment on the activity's main layout, so the screen
     * underneath is kept.
     */
    private void openFragmentPage(Fragment targetFragment, String mTag) {

        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.activity_main_fl, targetFragment, mTag);
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
