/*
 * Shows a study-group invite screen with an action bar, a heading, a hint and a QR code image
 * loaded from the server. The action bar title comes from the fragment arguments. Those arguments
 * are read in onCreate, before onCreateView fills in the title. The QR request uses the logged-in
 * user's id from UserInfoManager, and the data string in the response is handed to NetworkManager
 * to load into the NetworkImageView.
 */
package com.soltavex.nlpi.view.treasure;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.treasure.GroupQrcodeResult;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;

import org.greenrobot.eventbus.EventBus;

public class StudyGroupInviteFragment extends Fragment {

    public static final String TAG = "fragment_tag_study_group_invite";

    private View mView;

    private String title;
    /**
     * Bundle key under which newInstance stores the string that onCreate later reads into title.
     */
    private static final String ARG_KEY_GROUP_TITLE = "arg_key_group_title";

    /**
     * Stores the group's title under the title key, and onCreateView shows it as the action bar
     * text.
     */
    public static StudyGroupInviteFragment newInstance(String groupTitle) {
        StudyGroupInviteFragment fragment = new StudyGroupInviteFragment();

        Bundle args = new Bundle();
        args.putString(ARG_KEY_GROUP_TITLE, groupTitle);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Empty public constructor, needed so the framework can recreate the fragment; its state comes
     * from the arguments bundle instead.
     */
    public StudyGroupInviteFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance; a fragment built with the bare constructor has no
        // bundle here.
        title = getArguments().getString(ARG_KEY_GROUP_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_study_group_invite, container, false);

        mView.findViewById(R.id.fragment_study_group_invite_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the top entry of the activity's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mView.findViewById(R.id.fragment_study_group_invite_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home posts an OmniEvent with code 19 and empty text on the default EventBus,
                // where a subscriber handles it.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        // Loads the bundled font once and applies it to the title, the heading and the hint.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");

        ((TextView) mView.findViewById(R.id.fragment_study_group_invite_tv_action_bar_title)).setTypeface(tf);
        ((TextView) mView.findViewById(R.id.fragment_study_group_invite_tv_action_bar_title)).setText(title);
        ((TextView) mView.findViewById(R.id.fragment_study_group_invite_title_tv)).setTypeface(tf);
        ((TextView) mView.findViewById(R.id.fragment_study_group_invite_hint_tv)).setTypeface(tf);

        final NetworkImageView qr_niv = mView.findViewById(R.id.fragment_study_group_invite_qr_niv);
        // Requests the QR code for the current user's id; on success the response data is loaded
        // into qr_niv, and on failure the image is left as the layout defines it.
        NLPIApi.getInstance().getGroupQrcode(getActivity(), UserInfoManager.getInstance().getUserInfo(getActivity()).getId(), new NetworkManager.NetworkManagerListener<GroupQrcodeResult>() {
            @Override
            public void onSucceed(GroupQrcodeResult groupQrcodeResult) {
                NetworkManager.getInstance().setNetworkImage(getActivity(), qr_niv, groupQrcodeResult.getData());
            }

            @Override
            public void onFail(String errorMsg, boolean isConnectionTimeout) {

            }
        });

        return mView;
    }

    private void openFragmentPage(Fragment fragment, String tag) {
        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.activity_main_fl, fragment, tag);
    }

}
