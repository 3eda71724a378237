/*
 * Acts as the hub screen for space services. On creation it registers on the event bus and
 * requests an auth token and uuid, storing both as statics on MainActivity; every later booking
 * and category request here reads that token, so those taps depend on the auth call having
 * finished. Each menu row then either pushes another page into the main container through
 * openFragmentPage or runs a chain of network calls first. Both reservation rows set
 * MainActivity.reserveType, which later pages read, and chain two category requests with a
 * room-status request to decide which main-branch names go into a dialog. Bus events can also jump
 * straight to the record or alternate pages.
 */
package com.soltavex.nlpi.view.space;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.space.BookingResult;
import com.soltavex.nlpi.module.space.ResourceCategory;
import com.soltavex.nlpi.module.space.RoomOnlineData;
import com.soltavex.nlpi.module.space.RoomRegisterData;
import com.soltavex.nlpi.module.space.SpaceReserveData;
import com.soltavex.nlpi.module.space.UserAuthData;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.Tools;
import com.soltavex.nlpi.view.WebViewFragment;
import com.soltavex.nlpi.view.items.ItemWithRightArrowView;
import com.soltavex.nlpi.view.user_barcode.UserBarcodeActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpaceMainFragment extends Fragment {
    public static final String TAG = "fragment_tag_space_main";
    private static final String ARG_KEY_USER_BARCODE = "arg_key_user_barcode";

    private View mView;
    private ItemWithRightArrowView recordItem , dispenserRecordItem;
    /**
     * Address loaded into the web-view page by the check-number row.
     */
    private String ROOM_URL = NetworkManager.getBaseUrl() + "digital-billboard";
    private EventBus mEventBus;
    /**
     * Formats today's month and day as four digits, e.g. March 5 becomes 0305, which is appended
     * to the account before encryption for the barcode.
     */
    transient SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd");
    private TextView check_tv,check_yes_tv,check_no_tv;
    private LinearLayout check_ll;
    private Gson mGson = new Gson();
    /**
     * Static, so the value outlives this fragment and other classes can read it; this file only
     * ever sets it to true, in the yes handler.
     */
    public static boolean isRegister = false;
    /**
     * Selects which confirmation message the yes button shows.
     */
    private boolean isReserved = false;
    private ArrayList<SpaceReserveData> recordMap;
    /**
     * Holds the main-branch names gathered by a reservation row. It is created in onCreateView, so
     * both rows share one list, and each tap clears it so names from an earlier tap don't pile up.
     */
    private ArrayList<String> disableSpaceNameList;
    /**
     * Own bookings followed by participant bookings. The first response of each record request
     * rebuilds it from scratch, and the second response extends it.
     */
    private ArrayList<BookingResult> bookingResultsList;

    public static SpaceMainFragment newInstance(){
        SpaceMainFragment fragment = new SpaceMainFragment();
        return fragment;
    }

    /**
     * Runs on the main thread because it touches the back stack and views. popBackStack is
     * asynchronous, so the entry count read by the loop stays the same and the loop queues count
     * minus one pops. For example, with 4 entries it queues 3, leaving only the first. The handler
     * then simulates a tap so the target page is pushed onto that short stack. Other event types
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent event) {
        switch (event.getType()) {
            case 64:
                for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1; i++) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                // The alternate row's tap pushes RegisterFragment on top of what remains.
                dispenserRecordItem.performClick();
                break;
            case 62:
                for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1; i++) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                // The record row's tap starts the two booking requests that end in the
                // available-records page.
                recordItem.performClick();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events keep arriving for the
        // fragment's whole lifetime, not just while its view exists.
        if(mEventBus == null)mEventBus = EventBus.getDefault();
        mEventBus.register(this);
        // Fetches a token and uuid for the saved account. On success both are written to
        // MainActivity statics. A failure shows its message to the user, and MainActivity keeps
        // whatever values it held before.
        NLPIApi.getInstance().userAuth(getActivity(), UserInfoManager.getInstance().getUserInfo(getActivity()).getAccount(), new NetworkManager.NetworkManagerListener<UserAuthData>() {
            @Override
            public void onSucceed(UserAuthData response) {
                MainActivity.authToken = response.getAuthToken();
                MainActivity.uuid = response.getUuid();
                Log.e("NLPI_LOG","uuid" + response.getUuid());
            }

            @Override
            public void onFail(String errorMessage, boolean isForcedRelogin) {
                Log.e("NLPI_LOG","onFail" + errorMessage);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mEventBus != null)mEventBus.unregister(this);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_space_main, container, false);
        mView.findViewById(R.id.fragment_space_main_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        mView.findViewById(R.id.fragment_space_main_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts event type 19 with an empty payload for a bus subscriber elsewhere.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });
        disableSpaceNameList = new ArrayList<>();
        mView.findViewById(R.id.fragment_space_main_iwrav_online).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Set before the request so the category code below resolves to BOK, and so pages
                // opened afterwards see online mode.
                MainActivity.reserveType = "on-line";
                disableSpaceNameList.clear();
                // The first category request passes true and the second passes false. Nesting them
                // ensures both arrays exist before they are compared.
                NLPIApi.getInstance().resourceCategory(getActivity(), MainActivity.authToken, true, MainActivity.reserveType.equals("on-site") ? "ONS" : "BOK", new NetworkManager.NetworkManagerListener<ResourceCategory[]>() {
                    @Override
                    public void onSucceed(ResourceCategory[] allResourceCategories) {
                        NLPIApi.getInstance().resourceCategory(getActivity(), MainActivity.authToken, false, MainActivity.reserveType.equals("on-site") ? "ONS" : "BOK", new NetworkManager.NetworkManagerListener<ResourceCategory[]>() {
                            @Override
                            public void onSucceed(ResourceCategory[] disableResourceCategories) {
                                // Collect main-branch spaces that are missing from the available list
                                for(ResourceCategory resourceCategory : allResourceCategories){
                                    // Each MAIN-coded name is added, then removed again if its
                                    // cateId appears in the second response. For example, with A
                                    // and B in the first response and only A in the second, just B
                                    // remains. remove drops the first equal name only.
                                    if(resourceCategory.getCode().contains("MAIN")) {
                                        disableSpaceNameList.add(resourceCategory.getName());
                                        for (ResourceCategory disableResourceCategory : disableResourceCategories) {
                                            if(resourceCategory.getCateId().equals(disableResourceCategory.getCateId())){
                                                disableSpaceNameList.remove(resourceCategory.getName());
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Room data is requested only after the name list is complete, so
                                // the filter below always sees the final list.
                                NLPIApi.getInstance().getRoomOnline(getActivity(), new NetworkManager.NetworkManagerListener<RoomOnlineData[]>() {
                                    @Override
                                    public void onSucceed(RoomOnlineData[] roomData) {
                                        Context mContext = getActivity().getBaseContext();
                                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View dialog = inflater.inflate(R.layout.dialog_disable_space, null);
                                        TextView content = (TextView) dialog.findViewById(R.id.content);
                                        StringBuilder tmpStr = new StringBuilder();
                                        for (String disableSpaceName : disableSpaceNameList) {
                                            for (RoomOnlineData roomBookingData : roomData) {
                                                // A name is kept when some room's br_title_zh equals
                                                // it exactly and its ro_type is "open". The break
                                                // keeps each name from being appended more than
                                                // once.
                                                if (roomBookingData.getBr_title_zh().equals(disableSpaceName) && roomBookingData.getRo_type().equals("open")) {
                                                    tmpStr.append(disableSpaceName + "\n");
                                                    break;
                                                }
                                            }
                                        }
                                        content.setText(tmpStr);
                                        // The dialog is built on every response but shown only
                                        // when at least one name matched. If no name matched,
                                        // nothing appears.
                                        final Dialog disableSpaceDialog = new Dialog(getActivity());
                                        disableSpaceDialog.setContentView(dialog);
                                        // Clears the window background so only the inflated
                                        // layout's own drawing is visible.
                                        disableSpaceDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                        if (tmpStr.length() > 0) {
                                            disableSpaceDialog.show();
                                        }

                                        View confirmBtn = dialog.findViewById(R.id.confirm);
                                        confirmBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                disableSpaceDialog.dismiss();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail(String errorMessage, boolean isForcedRelogin) {

                                    }
                                });
                            }

                            @Override
                            public void onFail(String errorMessage, boolean isForcedRelogin) {

                            }
                        });
                    }

                    @Override
                    public void onFail(String errorMessage, boolean isForcedRelogin) {

                    }
                });
                // Pushed immediately, without waiting for the requests, so the dialog can appear
                // over the category page whenever the responses arrive.
                openFragmentPage(SpaceCategoryFragment.newInstance(getString(R.string.museum_info_main_page_main)), "fragment_tag_space_category");
            }
        });
        mView.findViewById(R.id.fragment_space_main_iwrav_history_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches own bookings, then participant bookings, merges them and opens the
                // record page in "history" mode. A failure in either step only logs, so no page
                // opens.
                NLPIApi.getInstance().getBookingRecord(getActivity(), MainActivity.authToken, new NetworkManager.NetworkManagerListener<BookingResult[]>() {
                    @Override
                    public void onSucceed(BookingResult[] bookingResults) {
                        Log.e("NLPI_LOG","bookingResults" + bookingResults.length);
                        // Replaces the list rather than appending, so repeated taps don't
                        // duplicate results. The Arrays.asList view is copied into an ArrayList
                        // because the fixed-size view would reject addAll.
                        bookingResultsList = new ArrayList<>(Arrays.asList(bookingResults));
                        NLPIApi.getInstance().getBookingRecordParticipant(getActivity(), MainActivity.authToken, new NetworkManager.NetworkManagerListener<BookingResult[]>() {
                            @Override
                            public void onSucceed(BookingResult[] bookingResults) {
                                Log.e("NLPI_LOG","bookingResultsP" + bookingResults.length);
                                ArrayList<BookingResult> bookingResultsPList = new ArrayList<>(Arrays.asList(bookingResults));
                                bookingResultsList.addAll(bookingResultsPList);
                                openFragmentPage(ReserveRecordFragment.Companion.newInstance(bookingResultsList,"history"), ReserveRecordFragment.Companion.getTAG());
                            }

                            @Override
                            public void onFail(String errorMessage, boolean isForcedRelogin) {
                                Log.e("NLPI_LOG","onFail" + errorMessage);
                            }
                        });
                    }

                    @Override
                    public void onFail(String errorMessage, boolean isForcedRelogin) {
                        Log.e("NLPI_LOG","onFail" + errorMessage);
                    }
                });
            }
        });
        // Kept as a field so onEvent can trigger this row's click.
        dispenserRecordItem = (ItemWithRightArrowView) mView.findViewById(R.id.fragment_space_main_iwrav_alternate);
        dispenserRecordItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragmentPage(RegisterFragment.Companion.newInstance(), RegisterFragment.Companion.getTAG());
            }
        });
        mView.findViewById(R.id.fragment_space_main_iwrav_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The barcode opens only when MainActivity.Major contains "51". Otherwise an error
                // dialog is shown instead.
                if(MainActivity.Major.contains("51")) {
                    Calendar c = Calendar.getInstance();
                    Date date = c.getTime();
                    String datetime = dateFormat.format(date);


                    Intent userBarcodeIntent = new Intent(getActivity(), UserBarcodeActivity.class);
                    // The payload is the account followed by today's MMdd, e.g. the account plus
                    // 0305, passed through Tools.encrypt. The input therefore differs on each
                    // calendar day.
                    userBarcodeIntent.putExtra(ARG_KEY_USER_BARCODE, Tools.getInstance().encrypt(UserInfoManager.getInstance().getUserInfo(getActivity()).getAccount() + datetime));
                    userBarcodeIntent.putExtra("Language", LocaleManager.getLanguage(getContext()));
                    startActivity(userBarcodeIntent);
                }else{
                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.string_not_on_site);
                }
            }
        });
        mView.findViewById(R.id.fragment_space_main_iwrav_check_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the web-view page titled with the check-number string and loading
                // ROOM_URL.
                openFragmentPage(WebViewFragment.newInstance(getResources().getString(R.string.space_main_page_check_number), ROOM_URL), "fragment_tag_web_view_fragment");
            }
        });
        mView.findViewById(R.id.fragment_space_main_young).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                openFragmentPage(SpaceControlFragment.newInstance(), "fragment_tag_space_control");
            }
        });
        // Kept as a field so onEvent can trigger this row's click.
        recordItem = (ItemWithRightArrowView) mView.findViewById(R.id.fragment_space_main_iwrav_record);
        recordItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("NLPI_LOG","bookingResults");
                // Runs the same two-step fetch as the history row, but opens the record page in
                // "available" mode.
                NLPIApi.getInstance().getBookingRecord(getActivity(), MainActivity.authToken, new NetworkManager.NetworkManagerListener<BookingResult[]>() {
                    @Override
                    public void onSucceed(BookingResult[] bookingResults) {
                        Log.e("NLPI_LOG","bookingResults" + bookingResults.length);
                        bookingResultsList = new ArrayList<>(Arrays.asList(bookingResults));
                        NLPIApi.getInstance().getBookingRecordParticipant(getActivity(), MainActivity.authToken, new NetworkManager.NetworkManagerListener<BookingResult[]>() {
                            @Override
                            public void onSucceed(BookingResult[] bookingResults) {
                                Log.e("NLPI_LOG","bookingResultsP" + bookingResults.length);
                                ArrayList<BookingResult> bookingResultsPList = new ArrayList<>(Arrays.asList(bookingResults));
                                bookingResultsList.addAll(bookingResultsPList);
                                openFragmentPage(ReserveRecordFragment.Companion.newInstance(bookingResultsList,"available"), ReserveRecordFragment.Companion.getTAG());
                            }

                            @Override
                            public void onFail(String errorMessage, boolean isForcedRelogin) {
                                Log.e("NLPI_LOG","onFail" + errorMessage);
                            }
                        });
                    }

                    @Override
                    public void onFail(String errorMessage, boolean isForcedRelogin) {
                        Log.e("NLPI_LOG","onFail" + errorMessage);
                    }
                });
            }
        });
        // Looked up once here so the yes and no handlers below can hide check_ll.
        check_tv = (TextView) mView.findViewById(R.id.fragment_space_main_check_tv);
        check_yes_tv = (TextView) mView.findViewById(R.id.fragment_space_main_check_yes_tv);
        check_no_tv = (TextView) mView.findViewById(R.id.fragment_space_main_check_no_tv);
        check_ll = (LinearLayout) mView.findViewById(R.id.fragment_space_main_check_ll);
        mView.findViewById(R.id.fragment_space_main_iwrav_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On-site mode makes the category code ONS and sends the status check to room
                // register data.
                MainActivity.reserveType = "on-site";
                disableSpaceNameList.clear();
                NLPIApi.getInstance().resourceCategory(getActivity(), MainActivity.authToken, true, MainActivity.reserveType.equals("on-site") ? "ONS" : "BOK", new NetworkManager.NetworkManagerListener<ResourceCategory[]>() {
                    @Override
                    public void onSucceed(ResourceCategory[] allResourceCategories) {
                        NLPIApi.getInstance().resourceCategory(getActivity(), MainActivity.authToken, false, MainActivity.reserveType.equals("on-site") ? "ONS" : "BOK", new NetworkManager.NetworkManagerListener<ResourceCategory[]>() {
                            @Override
                            public void onSucceed(ResourceCategory[] disableResourceCategories) {
                                // Collect main-branch spaces that are missing from the available list
                                for(ResourceCategory resourceCategory : allResourceCategories){
                                    if(resourceCategory.getCode().contains("MAIN")) {
                                        disableSpaceNameList.add(resourceCategory.getName());
                                        for (ResourceCategory disableResourceCategory : disableResourceCategories) {
                                            if(resourceCategory.getCateId().equals(disableResourceCategory.getCateId())){
                                                disableSpaceNameList.remove(resourceCategory.getName());
                                                break;
                                            }
                                        }
                                    }
                                }
                                // On-site mode checks room register data and its rr_type field
                                // instead of the online room list.
                                NLPIApi.getInstance().getRoomRegister(getActivity(), new NetworkManager.NetworkManagerListener<RoomRegisterData[]>() {
                                    @Override
                                    public void onSucceed(RoomRegisterData[] roomData) {
                                        Context mContext = getActivity().getBaseContext();
                                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View dialog = inflater.inflate(R.layout.dialog_disable_space, null);
                                        TextView content = (TextView) dialog.findViewById(R.id.content);
                                        StringBuilder tmpStr = new StringBuilder();
                                        for (String disableSpaceName : disableSpaceNameList) {
                                            for (RoomRegisterData roomBookingData : roomData) {
                                                if (roomBookingData.getBr_title_zh().equals(disableSpaceName) && roomBookingData.getRr_type().equals("open")) {
                                                    tmpStr.append(disableSpaceName + "\n");
                                                    break;
                                                }
                                            }
                                        }
                                        content.setText(tmpStr);
                                        final Dialog disableSpaceDialog = new Dialog(getActivity());
                                        disableSpaceDialog.setContentView(dialog);
                                        disableSpaceDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                                        if (tmpStr.length() > 0) {
                                            disableSpaceDialog.show();
                                        }

                                        View confirmBtn = dialog.findViewById(R.id.confirm);
                                        confirmBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                disableSpaceDialog.dismiss();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail(String errorMessage, boolean isForcedRelogin) {

                                    }
                                });
                            }

                            @Override
                            public void onFail(String errorMessage, boolean isForcedRelogin) {

                            }
                        });
                    }

                    @Override
                    public void onFail(String errorMessage, boolean isForcedRelogin) {

                    }
                });
                // As in the online row, the category page opens at once while the disabled-space
                // check finishes in the background.
                openFragmentPage(SpaceCategoryFragment.newInstance(getString(R.string.museum_info_main_page_main)), "fragment_tag_space_category");
            }
        });
        check_yes_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message depends on isReserved. In both branches the check bar is hidden only
                // after the dialog is dismissed.
                if(isReserved) {
                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.fragment_space_main_check_success, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            check_ll.setVisibility(View.GONE);
                        }
                    });
                }else{
                    // Set before the dialog appears, so the flag is already true even if the
                    // dialog is never dismissed.
                    isRegister = true;
                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.fragment_space_main_check_register_success, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            check_ll.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        check_no_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining hides the check bar without showing any message or changing
                // isRegister.
                check_ll.setVisibility(View.GONE);
            }
        });

        return mView;
    }

    /**
     * Every page goes into MainActivity's activity_main_fl container through
     * AnimationFragmentManager under the given tag.
     */
    private void openFragmentPage(Fragment fragment, String fragmentTag) {
        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.activity_main_fl, fragment, fragmentTag);
    }
}
