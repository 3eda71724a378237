/*
 * Shows one mission step's description and starts that step. A start click first runs an indoor
 * check when the step requires it. It then either opens a QR scanner, when the grid's P_id is
 * "-1", or replaces the navigation container with a NaviFragment. A scan result that exactly
 * matches the grid's code calls the mission-complete API. On success the fragment posts event 41,
 * shows progress, and pops the back stack after one second. All inputs arrive through the
 * arguments Bundle built by newInstance, and onCreateView reads them into myNineGrid and locals.
 */
package com.soltavex.nlpi.view.mission;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.mission.MisCompleteData;
import com.soltavex.nlpi.module.mission.NineGrid;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.navi.NaviFragment;
import com.soltavex.nlpi.view.search.BarcodeCaptureActivity;

import org.greenrobot.eventbus.EventBus;

public class MissionDescriptionFragment extends Fragment {
    public static final String TAG = "fragment_tag_mission_description";
    // ARG_KEY
    private static final String ARG_KEY_MISSION_DESCRIPTION = "arg_key_mission_description";
    private static final String ARG_KEY_NINE_GRID = "arg_key_nine_grid";
    private static final String ARG_KEY_MISSION_ID = "arg_key_mission_id";
    private static final String ARG_KEY_ARR_POSITION= "arg_key_arr_position";
    private static final String ARG_KEY_REQUIRE_INDOOR= "arg_key_require_indoor";
    private static final String ARG_KEY_NAVIGATION_USER_LOCATION = "arg_key_navigation_user_location";

    /**
     * Cached so the layout is inflated and its listeners wired only once. Later onCreateView
     * calls, such as on return from the back stack, hand back the same view.
     */
    private View mView;

    /**
     * Filled from the arguments inside onCreateView, and read later by onActivityResult and
     * getMissionComplete to compare and send the grid code.
     */
    private NineGrid myNineGrid;

    /**
     * Matched in onActivityResult to recognise results from the scanner started here.
     */
    private int RC_BARCODE_CAPTURE = 9001;

    /**
     * The description is stored with putSerializable but read back with getString, which works
     * because the stored object is a String. The location is kept as a Parcelable and passed on
     * unchanged to NaviFragment.
     */
    public static MissionDescriptionFragment newInstance(String missionDescription,NineGrid nineGrid, String missionId, int arr_position, String RequireIndoor, LatLng userLatLng) {
        MissionDescriptionFragment fragment = new MissionDescriptionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_MISSION_DESCRIPTION, missionDescription);
        args.putSerializable(ARG_KEY_NINE_GRID,nineGrid);
        args.putString(ARG_KEY_MISSION_ID,missionId);
        args.putInt(ARG_KEY_ARR_POSITION,arr_position);
        args.putString(ARG_KEY_REQUIRE_INDOOR,RequireIndoor);
        args.putParcelable(ARG_KEY_NAVIGATION_USER_LOCATION,userLatLng);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            // Inflated with a null parent, so the view is not tied to the first container and can
            // be returned again while cached.
            mView = inflater.inflate(R.layout.fragment_mission_description_view, null, false);

            // Back button.
            mView.findViewById(R.id.fragment_mission_description_fl_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            // Home button.
            mView.findViewById(R.id.fragment_mission_description_fl_home).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Posts the same event type 19 that the home button of MissionFragment posts.
                    // The event's receiver decides what happens next.
                    EventBus.getDefault().post(new OmniEvent(19, ""));
                }
            });

            ((TextView) mView.findViewById(R.id.fragment_mission_description_tv_content)).setText(getArguments().getString(ARG_KEY_MISSION_DESCRIPTION));

            //加入文字滑動事件
            ((TextView) mView.findViewById(R.id.fragment_mission_description_tv_content)).setMovementMethod(new ScrollingMovementMethod());
            /** 使用者最後定位點由參數帶入 */
            LatLng userLastLat = getArguments().getParcelable(ARG_KEY_NAVIGATION_USER_LOCATION);
            myNineGrid = (NineGrid) getArguments().getSerializable(ARG_KEY_NINE_GRID);
            int position = getArguments().getInt(ARG_KEY_ARR_POSITION);
            String mId = getArguments().getString(ARG_KEY_MISSION_ID);
            String reqIndoor = getArguments().getString(ARG_KEY_REQUIRE_INDOOR);
            mView.findViewById(R.id.fragment_mission_description_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only reqIndoor "Y" triggers the check. The step is blocked only when
                    // DataCacheManager reports the user is not in the building and
                    // MainActivity.scanBeacon is also false. For example, "Y" with scanBeacon true
                    // proceeds, while "Y" with both false shows the error and pops this page.
                    if (reqIndoor.equals("Y") && (! DataCacheManager.getInstance().isInBuilding(getActivity()) && !MainActivity.scanBeacon )) {
                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.mission_error_not_in_building);
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        // A P_id of "-1" takes the scan path. Any other value opens navigation for
                        // this grid.
                        if (myNineGrid.getP_id().equals("-1")) {
                            // These extras configure BarcodeCaptureActivity. Its result returns to
                            // this fragment's onActivityResult because the fragment, not the
                            // activity, starts it.
                            Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
                            intent.putExtra("AutoFocus", true);
                            intent.putExtra("UseFlash", true);
                            intent.putExtra("ScanType", "qrcode");
                            intent.putExtra("Language", LocaleManager.getLanguage(getContext()));
                            startActivityForResult(intent, RC_BARCODE_CAPTURE);
                        } else {
                            // Replaces the content of container_ninegrid_navi with a navigation
                            // fragment carrying the grid, mission id, list position and the last
                            // user location.
                            AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.container_ninegrid_navi, NaviFragment.newInstanceWithMission(myNineGrid, mId, position,userLastLat), "fragment_tag_navi");
                        }
                    }
                }
            });
        }
        return mView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four conditions must hold: a success status, this request code, a non-null Intent
        // and a "Barcode" extra. A cancelled scan or missing extra is silently ignored.
        if (resultCode == CommonStatusCodes.SUCCESS && requestCode == RC_BARCODE_CAPTURE && data != null && data.getExtras().keySet().contains("Barcode")) {
            String barcodeCode = data.getStringExtra("Barcode");
            Log.e("NLPI_LOG", "code : " + barcodeCode);
            // The comparison is exact and case-sensitive against the grid's code. Only a match
            // reaches the completion API, and any other text shows the code error dialog.
            if (barcodeCode.equals(this.myNineGrid.getCode())) {
                //完成任務關卡
                getMissionComplete();
            } else {
                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.mission_error_code_title, R.string.mission_error_code_message);
            }
        }
    }

    /**
     * 送出任務完成API
     */
    private void getMissionComplete() {
        // The request carries the mission id from the arguments, the stored user's id, and the
        // grid code that was just matched.
        String member_id = UserInfoManager.getInstance().getUserInfo(getActivity()).getId();
        String mission_id = getArguments().getString(ARG_KEY_MISSION_ID);
        NLPIApi.getInstance().getMissionComplete(getActivity(), mission_id, member_id, this.myNineGrid.getCode(), new NetworkManager.NetworkManagerListener<MisCompleteData>() {
            @Override
            public void onSucceed(MisCompleteData misCompleteData) {
                // Event 41 is one of the types that make MissionFragment refresh its pager, so the
                // mission list reflects the completion before this page is popped.
                EventBus.getDefault().post(new OmniEvent(41, ""));
                DialogTools.getInstance().showProgress(getActivity());
                //一秒後返回上一頁
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        // Popping and dismissing run after the 1000 ms delay, in that order, so
                        // the progress dialog covers the wait.
                        getActivity().getSupportFragmentManager().popBackStack();
                        DialogTools.getInstance().dismissProgress(getActivity());
                    }
                }, 1000);
            }

            @Override
            public void onFail(String errorCode, boolean tokenFlag) {
                if (getActivity() == null) {
                    return;
                }
                // On failure only an error dialog is shown. The page stays open, so the user can
                // scan again.
                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, R.string.error_dialog_message_text_unstable_network);
            }
        });
    }

}
