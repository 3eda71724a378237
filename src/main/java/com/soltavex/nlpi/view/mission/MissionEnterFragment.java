/*
 * Shows the mission-entry screen, and the static isEnterMission flag records whether it is active.
 * The scan button opens the QR scanner. A result that exactly matches the grid code clears the
 * flag, sends the mission-complete request, and immediately replaces the navigation container with
 * MissionCompleteFragment. The other button clears the flag and posts OmniEvent type 38 instead.
 * The grid is read from the arguments in onCreate, so it is ready before any scan result arrives.
 */
package com.soltavex.nlpi.view.mission;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.mission.MisCompleteData;
import com.soltavex.nlpi.module.mission.NineGrid;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.search.BarcodeCaptureActivity;

import org.greenrobot.eventbus.EventBus;

public class MissionEnterFragment extends Fragment {

    // ARG_KEY
    private static final String ARG_KEY_NINE_GRID_MISSION_ENTER = "arg_key_nine_grid_mission_enter";
    private static final String ARG_KEY_MISSION_ID = "arg_key_mission_id";
    private static final String ARG_KEY_NAVIGATION_USER_LOCATION = "arg_key_navigation_user_location";

    /**
     * Static and shared across instances. It is set in onCreate and cleared either by leaving
     * through the other-level button or by a successful scan.
     */
    public static boolean isEnterMission;

    /**
     * Same value as in MissionDescriptionFragment. Each fragment starts its own scanner, so each
     * receives only its own results.
     */
    int RC_BARCODE_CAPTURE = 9001;

    private NineGrid mNineGrid;

    public static MissionEnterFragment newInstance(NineGrid nineGrid, String missionId, LatLng userLatLng) {
        MissionEnterFragment fragment = new MissionEnterFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_NINE_GRID_MISSION_ENTER, nineGrid);
        args.putString(ARG_KEY_MISSION_ID, missionId);
        args.putParcelable(ARG_KEY_NAVIGATION_USER_LOCATION,userLatLng);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here rather than in onCreateView, so the code needed in onActivityResult does not
        // depend on the view having been built.
        mNineGrid = (NineGrid) getArguments().getSerializable(ARG_KEY_NINE_GRID_MISSION_ENTER);
        isEnterMission = true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mission_enter, container, false);
        view.findViewById(R.id.fight_success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", true);
                intent.putExtra("ScanType", "qrcode");
                intent.putExtra("Language", LocaleManager.getLanguage(getContext()));
                startActivityForResult(intent, RC_BARCODE_CAPTURE);
            }
        });
        view.findViewById(R.id.select_other_level).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isEnterMission = false;  //取消完成任務, 返回Home Page
                // Posts type 38 without popping anything. The event's receiver handles the page
                // change.
                EventBus.getDefault().post(new OmniEvent(38, ""));
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires a success status, this request code, non-null data and a "Barcode" extra.
        // Cancelled or incomplete scans are ignored.
        if (resultCode == CommonStatusCodes.SUCCESS && requestCode == RC_BARCODE_CAPTURE && data != null && data.getExtras().keySet().contains("Barcode")) {
            String barcodeCode = data.getStringExtra("Barcode");
            Log.e("NLPI_LOG", "code : " + barcodeCode);
            if (barcodeCode.equals(this.mNineGrid.getCode())) {
                isEnterMission = false;  //設置 任務已完成 back to Home頁面
                //完成任務關卡
                getMissionComplete();

                //開啟任務完成頁面
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Replaces whatever is in located_navi_fragment_view_dl with the complete page and
                // adds a back-stack entry, so Back returns to this page.
                ft.replace(R.id.located_navi_fragment_view_dl, MissionCompleteFragment.newInstance()).addToBackStack(null).commit();
            } else {
                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.mission_error_code_title, R.string.mission_error_code_message);
            }
        }
    }

    /**
     * 送出任務完成API
     */
    private void getMissionComplete() {
        String member_id = UserInfoManager.getInstance().getUserInfo(getActivity()).getId();
        String mission_id = getArguments().getString(ARG_KEY_MISSION_ID);
        NLPIApi.getInstance().getMissionComplete(getActivity(), mission_id, member_id, this.mNineGrid.getCode(), new NetworkManager.NetworkManagerListener<MisCompleteData>() {
            @Override
            public void onSucceed(MisCompleteData misCompleteData) {
                // Dismisses any progress dialog still open, then posts event 41, which makes
                // MissionFragment refresh its pager.
                DialogTools.getInstance().dismissProgress(getActivity());
                EventBus.getDefault().post(new OmniEvent(41, ""));
            }

            @Override
            public void onFail(String errorCode, boolean tokenFlag) {
                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, R.string.error_dialog_message_text_unstable_network);
            }
        });
    }
}
