/*
 * Shows one mission reward and lets the user claim it. newInstance packs the reward fields into
 * arguments; onCreateView reads them and picks a button from the enable state. The confirm button
 * opens a yes/no dialog, and Yes calls makeReq. A successful claim switches the view to received
 * and shows a dialog whose OK posts bus events 42 and 46.
 */
package com.soltavex.nlpi.view.mission;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.mission.RewardCollectFeedback;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RewardCollectFragment extends Fragment {

    public static final String TAG = "fragment_tag_reward_collect";
    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    public static final String ARG_KEY_RW_NAME = "arg_key_rw_name";
    public static final String ARG_KEY_RW_DES = "arg_key_rw_des";
    public static final String ARG_KEY_RW_IMG = "arg_key_rw_img";
    public static final String ARG_KEY_RW_ENABLE = "arg_key_rw_enable";
    public static final String ARG_KEY_RW_FIN = "arg_key_rw_fin";
    public static final String ARG_KEY_RW_COUNT = "arg_key_rw_count";
    public static final String ARG_KEY_RW_TYPE = "arg_key_rw_type";
    public static final String ARG_KEY_M_ID = "arg_key_m_id";

    private View mView;
    private EventBus mEventBus;

    private String title;
    private String desc;
    private String img;
    private String mid;
    private String rw_enable;
    private String type;
    private int rw_count;
    private boolean rw_fin;

    TextView titleTv;
    TextView descTv;
    TextView alreadyCollectReward;
    TextView conut_tv;
    TextView collectCofirm;
    TextView reminderTv;
    ImageView rwImg;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent event) {
        switch (event.getType()) {

        }
    }

    /**
     * rw_fin and rw_count are stored as a boolean and an int, the rest as strings. type and enable
     * must not be null, because onCreateView calls equals on them.
     */
    public static RewardCollectFragment newInstance(String title, String describe, String mid, String img, String enable, boolean rw_fin, int rw_count, String type) {

        RewardCollectFragment fragment = new RewardCollectFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY_RW_NAME, title);
        bundle.putString(ARG_KEY_RW_DES, describe);
        bundle.putString(ARG_KEY_M_ID, mid);
        bundle.putString(ARG_KEY_RW_IMG, img);
        bundle.putString(ARG_KEY_RW_ENABLE, enable);
        bundle.putBoolean(ARG_KEY_RW_FIN, rw_fin);
        bundle.putInt(ARG_KEY_RW_COUNT, rw_count);
        bundle.putString(ARG_KEY_RW_TYPE, type);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        // Registered once per creation; onDestroy unregisters.
        mEventBus.register(this);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with no parent, so the container's layout params are not applied.
        mView = inflater.inflate(R.layout.activity_reward_collect, null, false);

        Toolbar actionBar = (Toolbar) mView.findViewById(R.id.reward_collect_action_bar);
        View vClickBack = actionBar.findViewById(R.id.reward_collect_fl_back);
        View vClickHome = actionBar.findViewById(R.id.reward_collect_fl_home);
        vClickBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Home posts event 19 first, then pops this page as Back does.
        vClickHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OmniEvent(19, ""));
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        rwImg = (ImageView) mView.findViewById(R.id.reward_pic_iv);
        titleTv = (TextView) mView.findViewById(R.id.collect_reward_title_tv);
        descTv = (TextView) mView.findViewById(R.id.collect_reward_desc_tv);
        alreadyCollectReward = (TextView) mView.findViewById(R.id.button_received_btn);
        collectCofirm = (TextView) mView.findViewById(R.id.button_received_confirm_btn);
        TextView tv = (TextView) mView.findViewById(R.id.collect_reward_serial_tv);
        conut_tv = (TextView) mView.findViewById(R.id.collect_reward_count_title);
        // The values are read from the arguments each time the view is created, so a rebuilt view
        // shows the same reward.
        title = getArguments().getString(ARG_KEY_RW_NAME);
        desc = getArguments().getString(ARG_KEY_RW_DES);
        img = getArguments().getString(ARG_KEY_RW_IMG);
        mid = getArguments().getString(ARG_KEY_M_ID);
        rw_enable = getArguments().getString(ARG_KEY_RW_ENABLE);
        rw_fin = getArguments().getBoolean(ARG_KEY_RW_FIN);
        rw_count = getArguments().getInt(ARG_KEY_RW_COUNT);
        type = getArguments().getString(ARG_KEY_RW_TYPE);

        // With rw_count 3 the count title's format argument becomes "3"; the line is hidden for
        // random rewards.
        conut_tv.setText(getString(R.string.reward_collect_count_title, String.valueOf(rw_count)));
        if (type.equals("random")) {
            conut_tv.setVisibility(View.GONE);
        } else
            conut_tv.setVisibility(View.VISIBLE);

        titleTv.setText(title);
        descTv.setText(desc);
        Glide.with(getActivity()).load(img).into(rwImg);


        // The enable state picks the button. "None" with the mission finished shows the claim
        // button; "Done" shows received; "SORRY" shows failed; anything else, "None" while
        // unfinished included, shows undone. Only the first case makes collectCofirm visible, so
        // only it can start a claim.
        if (rw_enable.equals("None") && rw_fin) {

            collectCofirm.setVisibility(View.VISIBLE);
            alreadyCollectReward.setVisibility(View.GONE);
            collectCofirm.setText(R.string.received_reward);
        } else if (rw_enable.equals("Done")) {

            collectCofirm.setVisibility(View.GONE);
            alreadyCollectReward.setVisibility(View.VISIBLE);
            alreadyCollectReward.setText(R.string.received);
        } else if (rw_enable.equals("SORRY")) {

            collectCofirm.setVisibility(View.GONE);
            alreadyCollectReward.setVisibility(View.VISIBLE);
            alreadyCollectReward.setText(R.string.mission_fail);
        } else {
            collectCofirm.setVisibility(View.GONE);
            alreadyCollectReward.setVisibility(View.VISIBLE);
            alreadyCollectReward.setText(R.string.mission_undone);
        }

        collectCofirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });

        return mView;
    }

    private void makeReq() {
        // An empty user id is sent as "0".
        String id = UserInfoManager.getInstance().getUserInfo(getActivity()).getId();
        if (id.equals(""))
            id = "0";

        NLPIApi.getInstance().getMissionReward(getActivity(), mid, id, new NetworkManager.NetworkManagerListener<RewardCollectFeedback>() {
            @Override
            public void onSucceed(RewardCollectFeedback data) {
                // The response is dropped if the fragment has been detached while the request was
                // running.
                if (getActivity() == null) {
                    return;
                }
                DialogTools.getInstance().dismissProgress(getActivity());
                // Writing "true".equals lets a null result fall into the error branch, which shows
                // the server's error message.
                if ("true".equals(data.getResult())) {
                    collectCofirm.setVisibility(View.GONE);
                    alreadyCollectReward.setVisibility(View.VISIBLE);
                    alreadyCollectReward.setText(R.string.received);
                    showRequestDialog();
                } else {
                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, data.getError_message());
                }
            }

            @Override
            public void onFail(String error, boolean isException) {
                if (getActivity() == null) {
                    return;
                }


                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, R.string.error_dialog_message_text_unstable_network);

            }

        });
    }

    /**
     * OK closes the dialog and posts events 42 and then 46, both with empty payloads.
     */
    public void showRequestDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.received_reward);
        alertDialog.setMessage(R.string.reward_has_collected);
        alertDialog.setPositiveButton(R.string.dialog_button_ok_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EventBus.getDefault().post(new OmniEvent(42, ""));
                EventBus.getDefault().post(new OmniEvent(46, ""));
            }
        });

        alertDialog.create().show();
    }

    /**
     * Yes starts the claim through makeReq; No only closes the dialog.
     */
    public void showConfirmDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.received_reward);
        alertDialog.setMessage(R.string.dialog_reward_confirm_message);
        alertDialog.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                makeReq();
            }
        });

        alertDialog.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.create().show();
    }

    @Override
    public void onDestroy() {

        // The null check covers a destroy that happens before onCreate has set the bus.
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
        super.onDestroy();
    }
}
