/*
 * Collects the accounts of the other people joining a space booking, then either checks them in on
 * the spot or passes them to a confirmation page. onCreate copies the creation arguments into
 * string fields. onCreateView reads the shared MainActivity.reserveType to pick the title, how
 * many of the seven companion rows show, and whether rows are typed into or filled only by
 * scanning. Scans come back through onActivityResult, are added without duplicates to barcodeList,
 * and setOetText copies that list into the rows in order. On confirm, "on-check" mode matches the
 * entries against partner and chains the start, category and log requests; other modes join the
 * entries into partner and run checkAccount, which opens ReserveConfirmFragment once every lookup
 * has answered and none rejected an account.
 */
package com.soltavex.nlpi.view.space;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.CommonResponse;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.space.BookingResult;
import com.soltavex.nlpi.module.space.BookingUserInfo;
import com.soltavex.nlpi.module.space.ResourceCategory;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.Tools;
import com.soltavex.nlpi.view.OmniEditText;
import com.soltavex.nlpi.view.search.BarcodeCaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * Rows Two through Eight hold companions one through seven; the booker is person one and has no
 * row, so a party of "2" uses only row Two.
 */
public class SpaceAddPeopleFragment extends Fragment {
    public final static String TAG = "fragment_tag_space_add_people";
    /**
     * Bundle keys written by newInstance and read back in onCreate; each value must use the same
     * key in both places, or onCreate reads null for it.
     */
    private final static String ARG_KEY_NUM = "arg_key_num";
    private final static String ARG_KEY_NUM_MAX = "arg_key_num_max";
    private final static String ARG_KEY_TIME_PERIOD = "arg_key_time_period";
    private final static String ARG_KEY_SPACE_TITLE = "arg_key_space_title";
    private final static String ARG_KEY_SEAT_NUMBER = "arg_key_seat_number";
    private final static String ARG_KEY_PARTNER = "arg_key_partner";
    private final static String ARG_KEY_TYPE = "ARG_KEY_TYPE";
    private final static String ARG_KEY_RID = "ARG_KEY_RID";
    private final static String ARG_KEY_BID = "ARG_KEY_BID";

    /**
     * Party size as a decimal string such as "4". It picks which rows are read on confirm, how
     * many rows show in on-site and on-check modes, and the counts in the title.
     */
    private String peopleNum;
    /**
     * Read only in modes other than on-site and on-check, where it decides how many rows show;
     * when it is larger than peopleNum, some visible rows are not read on confirm.
     */
    private String peopleNumMax;
    private String timePeriod;
    private String spaceTitle;
    private String seatNumber;
    /**
     * In on-check mode this holds the expected companions, and each scanned entry must equal
     * one of its lines. In other modes confirm overwrites it with the newline-joined entries, which
     * checkAccount splits and ReserveConfirmFragment receives.
     */
    private String partner;
    private String type;
    private String rid;
    /**
     * Passed to useStart when an on-check confirm passes its checks; rid and type go only to
     * ReserveConfirmFragment.
     */
    private String bid;


    /**
     * Root of the inflated layout. Later callbacks keep it to hide the keyboard from it and to
     * move focus onto it.
     */
    private View mView;
    private TextView addPeopleTV;
    private LinearLayout addPeopleTwoLL;
    private LinearLayout addPeopleThreeLL;
    private LinearLayout addPeopleFourLL;
    private LinearLayout addPeopleFiveLL;
    private LinearLayout addPeopleSixLL;
    private LinearLayout addPeopleSevenLL;
    private LinearLayout addPeopleEightLL;
    private OmniEditText addPeopleTwoOET;
    private OmniEditText addPeopleThreeOET;
    private OmniEditText addPeopleFourOET;
    private OmniEditText addPeopleFiveOET;
    private OmniEditText addPeopleSixOET;
    private OmniEditText addPeopleSevenOET;
    private OmniEditText addPeopleEightOET;
    private TextView actionBarTitle;

    /**
     * Formats today as two-digit month then two-digit day, in the default locale and time zone,
     * for comparison with the last four characters of a decrypted scan.
     */
    transient SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd");

    /**
     * Request code sent with the scanner intent; onActivityResult ignores results that carry any
     * other code.
     */
    private int RC_BARCODE_CAPTURE = 9001;
    /**
     * Shared by checkAccount and its lookup callbacks. It is reset to true at
     * the start, set false by any rejecting or failed lookup, and read once every lookup has
     * answered to decide whether to move on.
     */
    private boolean checkSuccess = true;
    /**
     * Lookups of the current confirm still waiting for an answer.
     */
    private int pendingLookups;
    /**
     * Counts confirms, so answers to an earlier confirm's lookups are ignored.
     */
    private int checkRound;

    /**
     * Unique scanned accounts in scan order. It lives as long as the fragment instance and is
     * never cleared, so its size alone decides how many rows setOetText fills.
     */
    private ArrayList<String> barcodeList = new ArrayList<>();

    /**
     * Packs every value as a string argument so the framework can rebuild the fragment. Create it
     * only through here, because onCreate dereferences getArguments() with no null check.
     */
    public static SpaceAddPeopleFragment newInstance(String peopleNum, String peopleNumMax, String timePeriod, String spaceTitle, String seatNumber, String partner, String type, String rid, String bid) {
        SpaceAddPeopleFragment fragment = new SpaceAddPeopleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_NUM, peopleNum);
        args.putString(ARG_KEY_NUM_MAX, peopleNumMax);
        args.putString(ARG_KEY_TIME_PERIOD, timePeriod);
        args.putString(ARG_KEY_SPACE_TITLE, spaceTitle);
        args.putString(ARG_KEY_SEAT_NUMBER, seatNumber);
        args.putString(ARG_KEY_PARTNER, partner);
        args.putString(ARG_KEY_TYPE, type);
        args.putString(ARG_KEY_RID, rid);
        args.putString(ARG_KEY_BID, bid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the arguments into fields before onCreateView runs, which needs peopleNum,
     * peopleNumMax and spaceTitle to build the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        peopleNum = getArguments().getString(ARG_KEY_NUM);
        peopleNumMax = getArguments().getString(ARG_KEY_NUM_MAX);
        timePeriod = getArguments().getString(ARG_KEY_TIME_PERIOD);
        spaceTitle = getArguments().getString(ARG_KEY_SPACE_TITLE);
        seatNumber = getArguments().getString(ARG_KEY_SEAT_NUMBER);
        partner = getArguments().getString(ARG_KEY_PARTNER);
        type = getArguments().getString(ARG_KEY_TYPE);
        rid = getArguments().getString(ARG_KEY_RID);
        bid = getArguments().getString(ARG_KEY_BID);
    }

    /**
     * Builds the whole screen and wires every listener. Each mode decision here reads
     * MainActivity.reserveType when the view is created; the confirm listener reads it again at
     * click time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_space_add_people, container, false);

        mView.findViewById(R.id.fragment_space_add_people_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops this page off the activity's back stack, the same step a successful
                // on-check takes.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        actionBarTitle = (TextView) mView.findViewById(R.id.fragment_space_add_people_tv_action_bar_title);

        // In on-site and on-check modes each row keeps its scan button and gets the on-site scan
        // label. In every other mode all seven buttons are removed with GONE, so rows can only be
        // typed into.
        if (MainActivity.reserveType.equals("on-site") || MainActivity.reserveType.equals("on-check")) {
            TextView seatOneScan = (TextView) mView.findViewById(R.id.fragment_space_add_people_two_scan);
            seatOneScan.setText(getString(R.string.fragment_space_add_people_scan_on_site));
            TextView seatTwoScan = (TextView) mView.findViewById(R.id.fragment_space_add_people_three_scan);
            seatTwoScan.setText(getString(R.string.fragment_space_add_people_scan_on_site));
            TextView seatThreeScan = (TextView) mView.findViewById(R.id.fragment_space_add_people_four_scan);
            seatThreeScan.setText(getString(R.string.fragment_space_add_people_scan_on_site));
            TextView seatFourScan = (TextView) mView.findViewById(R.id.fragment_space_add_people_five_scan);
            seatFourScan.setText(getString(R.string.fragment_space_add_people_scan_on_site));
            TextView seatFiveScan = (TextView) mView.findViewById(R.id.fragment_space_add_people_six_scan);
            seatFiveScan.setText(getString(R.string.fragment_space_add_people_scan_on_site));
            TextView seatSixScan = (TextView) mView.findViewById(R.id.fragment_space_add_people_seven_scan);
            seatSixScan.setText(getString(R.string.fragment_space_add_people_scan_on_site));
            TextView seatSevenScan = (TextView) mView.findViewById(R.id.fragment_space_add_people_eight_scan);
            seatSevenScan.setText(getString(R.string.fragment_space_add_people_scan_on_site));
        } else {
            mView.findViewById(R.id.fragment_space_add_people_two_scan).setVisibility(View.GONE);
            mView.findViewById(R.id.fragment_space_add_people_three_scan).setVisibility(View.GONE);
            mView.findViewById(R.id.fragment_space_add_people_four_scan).setVisibility(View.GONE);
            mView.findViewById(R.id.fragment_space_add_people_five_scan).setVisibility(View.GONE);
            mView.findViewById(R.id.fragment_space_add_people_six_scan).setVisibility(View.GONE);
            mView.findViewById(R.id.fragment_space_add_people_seven_scan).setVisibility(View.GONE);
            mView.findViewById(R.id.fragment_space_add_people_eight_scan).setVisibility(View.GONE);
        }

        mView.findViewById(R.id.fragment_space_add_people_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts event code 19 with an empty payload on the default EventBus for whatever
                // subscribes to it.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        addPeopleTV = (TextView) mView.findViewById(R.id.fragment_space_add_people_tv);
        // The three title variants differ only in the format string. Each gets the signed-in
        // user's name, the space title with the party size in parentheses, and the companion
        // count; peopleNum "4" gives "(4人)" and "3". A non-numeric peopleNum makes Integer.valueOf
        // throw here.
        if (MainActivity.reserveType.equals("on-check")) {
            // The action bar title is only replaced in on-check and on-site modes; other modes
            // keep the layout's own title.
            actionBarTitle.setText("現場報到");
            addPeopleTV.setText(getString(R.string.fragment_space_check_add_people_title, UserInfoManager.getInstance().getUserInfo(getActivity()).getUserName(), spaceTitle + "(" + peopleNum + "人)", String.valueOf((Integer.valueOf(peopleNum) - 1))));
        } else if (MainActivity.reserveType.equals("on-site")) {
            actionBarTitle.setText("現場登記");
            addPeopleTV.setText(getString(R.string.fragment_space_reserve_add_people_title, UserInfoManager.getInstance().getUserInfo(getActivity()).getUserName(), spaceTitle + "(" + peopleNum + "人)", String.valueOf((Integer.valueOf(peopleNum) - 1))));
        } else {
            addPeopleTV.setText(getString(R.string.fragment_space_add_people_title, UserInfoManager.getInstance().getUserInfo(getActivity()).getUserName(), spaceTitle + "(" + peopleNum + "人)", String.valueOf((Integer.valueOf(peopleNum) - 1))));
        }
        addPeopleTwoLL = (LinearLayout) mView.findViewById(R.id.fragment_space_add_people_two_ll);
        addPeopleThreeLL = (LinearLayout) mView.findViewById(R.id.fragment_space_add_people_three_ll);
        addPeopleFourLL = (LinearLayout) mView.findViewById(R.id.fragment_space_add_people_four_ll);
        addPeopleFiveLL = (LinearLayout) mView.findViewById(R.id.fragment_space_add_people_five_ll);
        addPeopleSixLL = (LinearLayout) mView.findViewById(R.id.fragment_space_add_people_six_ll);
        addPeopleSevenLL = (LinearLayout) mView.findViewById(R.id.fragment_space_add_people_seven_ll);
        addPeopleEightLL = (LinearLayout) mView.findViewById(R.id.fragment_space_add_people_eight_ll);

        // hide every row beyond the number of people; cases fall through on purpose
        if (MainActivity.reserveType.equals("on-site") || MainActivity.reserveType.equals("on-check")) {
            // Example: peopleNum "4" enters at case "4" and falls through, hiding rows Five to
            // Eight and leaving Two to Four. "8" or any unlisted value only reaches default and
            // hides nothing. Row Two is never hidden.
            switch (peopleNum) {
                case "2":
                    addPeopleThreeLL.setVisibility(View.GONE);
                case "3":
                    addPeopleFourLL.setVisibility(View.GONE);
                case "4":
                    addPeopleFiveLL.setVisibility(View.GONE);
                case "5":
                    addPeopleSixLL.setVisibility(View.GONE);
                case "6":
                    addPeopleSevenLL.setVisibility(View.GONE);
                case "7":
                    addPeopleEightLL.setVisibility(View.GONE);
                default:
                    break;
            }
        } else {
            // Other modes size the form by peopleNumMax instead, with the same fall-through.
            switch (peopleNumMax) {
                case "2":
                    addPeopleThreeLL.setVisibility(View.GONE);
                case "3":
                    addPeopleFourLL.setVisibility(View.GONE);
                case "4":
                    addPeopleFiveLL.setVisibility(View.GONE);
                case "5":
                    addPeopleSixLL.setVisibility(View.GONE);
                case "6":
                    addPeopleSevenLL.setVisibility(View.GONE);
                case "7":
                    addPeopleEightLL.setVisibility(View.GONE);
                default:
                    break;
            }
        }
        // All seven fields get the same listener: closing the soft keyboard moves focus to the
        // root view, and touches are ignored.
        addPeopleTwoOET = (OmniEditText) mView.findViewById(R.id.fragment_space_add_people_two_oet);
        addPeopleTwoOET.setOmniEditTextListener(new OmniEditText.OmniEditTextListener() {
            @Override
            public void onSoftKeyboardDismiss() {
                setFocusOnFragment();
            }

            @Override
            public void onTouch(MotionEvent motionEvent) {

            }
        });
        addPeopleThreeOET = (OmniEditText) mView.findViewById(R.id.fragment_space_add_people_three_oet);
        addPeopleThreeOET.setOmniEditTextListener(new OmniEditText.OmniEditTextListener() {
            @Override
            public void onSoftKeyboardDismiss() {
                setFocusOnFragment();
            }

            @Override
            public void onTouch(MotionEvent motionEvent) {

            }
        });
        addPeopleFourOET = (OmniEditText) mView.findViewById(R.id.fragment_space_add_people_four_oet);
        addPeopleFourOET.setOmniEditTextListener(new OmniEditText.OmniEditTextListener() {
            @Override
            public void onSoftKeyboardDismiss() {
                setFocusOnFragment();
            }

            @Override
            public void onTouch(MotionEvent motionEvent) {

            }
        });
        addPeopleFiveOET = (OmniEditText) mView.findViewById(R.id.fragment_space_add_people_five_oet);
        addPeopleFiveOET.setOmniEditTextListener(new OmniEditText.OmniEditTextListener() {
            @Override
            public void onSoftKeyboardDismiss() {
                setFocusOnFragment();
            }

            @Override
            public void onTouch(MotionEvent motionEvent) {

            }
        });
        addPeopleSixOET = (OmniEditText) mView.findViewById(R.id.fragment_space_add_people_six_oet);
        addPeopleSixOET.setOmniEditTextListener(new OmniEditText.OmniEditTextListener() {
            @Override
            public void onSoftKeyboardDismiss() {
                setFocusOnFragment();
            }

            @Override
            public void onTouch(MotionEvent motionEvent) {

            }
        });
        addPeopleSevenOET = (OmniEditText) mView.findViewById(R.id.fragment_space_add_people_seven_oet);
        addPeopleSevenOET.setOmniEditTextListener(new OmniEditText.OmniEditTextListener() {
            @Override
            public void onSoftKeyboardDismiss() {
                setFocusOnFragment();
            }

            @Override
            public void onTouch(MotionEvent motionEvent) {

            }
        });
        addPeopleEightOET = (OmniEditText) mView.findViewById(R.id.fragment_space_add_people_eight_oet);
        addPeopleEightOET.setOmniEditTextListener(new OmniEditText.OmniEditTextListener() {
            @Override
            public void onSoftKeyboardDismiss() {
                setFocusOnFragment();
            }

            @Override
            public void onTouch(MotionEvent motionEvent) {

            }
        });

        // In scanning modes the fields show no hint and cannot be typed into. Their text comes
        // only from setOetText after a scan, since setText still works on a disabled field.
        if (MainActivity.reserveType.equals("on-site") || MainActivity.reserveType.equals("on-check")) {
            addPeopleTwoOET.setHint("");
            addPeopleThreeOET.setHint("");
            addPeopleFourOET.setHint("");
            addPeopleFiveOET.setHint("");
            addPeopleSixOET.setHint("");
            addPeopleSevenOET.setHint("");
            addPeopleEightOET.setHint("");

            addPeopleTwoOET.setEnabled(false);
            addPeopleThreeOET.setEnabled(false);
            addPeopleFourOET.setEnabled(false);
            addPeopleFiveOET.setEnabled(false);
            addPeopleSixOET.setEnabled(false);
            addPeopleSevenOET.setEnabled(false);
            addPeopleEightOET.setEnabled(false);
        }

        // All seven scan buttons start the same scan and do not record which one was tapped. A
        // result therefore fills the rows in list order, not the tapped row.
        mView.findViewById(R.id.fragment_space_add_people_two_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanBarcode();
            }
        });
        mView.findViewById(R.id.fragment_space_add_people_three_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanBarcode();
            }
        });
        mView.findViewById(R.id.fragment_space_add_people_four_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanBarcode();
            }
        });
        mView.findViewById(R.id.fragment_space_add_people_five_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanBarcode();
            }
        });
        mView.findViewById(R.id.fragment_space_add_people_six_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanBarcode();
            }
        });
        mView.findViewById(R.id.fragment_space_add_people_seven_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanBarcode();
            }
        });
        mView.findViewById(R.id.fragment_space_add_people_eight_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanBarcode();
            }
        });
        mView.findViewById(R.id.fragment_space_add_people_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard first so it does not cover the dialogs or the next page.
                Tools.getInstance().hideKeyboard(getActivity(), mView);
                Log.e("NLPI_LOG", "reserveType" + MainActivity.reserveType);
                if (MainActivity.reserveType.equals("on-check")) {
                    ArrayList<String> partner_check = new ArrayList<>();
                    // Collects the first peopleNum - 1 rows in order, so "3" reads Two and Three.
                    // An unlisted value leaves the list empty.
                    switch (peopleNum) {
                        case "2":
                            partner_check.add(addPeopleTwoOET.getText().toString());
                            break;
                        case "3":
                            partner_check.add(addPeopleTwoOET.getText().toString());
                            partner_check.add(addPeopleThreeOET.getText().toString());
                            break;
                        case "4":
                            partner_check.add(addPeopleTwoOET.getText().toString());
                            partner_check.add(addPeopleThreeOET.getText().toString());
                            partner_check.add(addPeopleFourOET.getText().toString());
                            break;
                        case "5":
                            partner_check.add(addPeopleTwoOET.getText().toString());
                            partner_check.add(addPeopleThreeOET.getText().toString());
                            partner_check.add(addPeopleFourOET.getText().toString());
                            partner_check.add(addPeopleFiveOET.getText().toString());
                            break;
                        case "6":
                            partner_check.add(addPeopleTwoOET.getText().toString());
                            partner_check.add(addPeopleThreeOET.getText().toString());
                            partner_check.add(addPeopleFourOET.getText().toString());
                            partner_check.add(addPeopleFiveOET.getText().toString());
                            partner_check.add(addPeopleSixOET.getText().toString());
                            break;
                        case "7":
                            partner_check.add(addPeopleTwoOET.getText().toString());
                            partner_check.add(addPeopleThreeOET.getText().toString());
                            partner_check.add(addPeopleFourOET.getText().toString());
                            partner_check.add(addPeopleFiveOET.getText().toString());
                            partner_check.add(addPeopleSixOET.getText().toString());
                            partner_check.add(addPeopleSevenOET.getText().toString());
                            break;
                        case "8":
                            partner_check.add(addPeopleTwoOET.getText().toString());
                            partner_check.add(addPeopleThreeOET.getText().toString());
                            partner_check.add(addPeopleFourOET.getText().toString());
                            partner_check.add(addPeopleFiveOET.getText().toString());
                            partner_check.add(addPeopleSixOET.getText().toString());
                            partner_check.add(addPeopleSevenOET.getText().toString());
                            partner_check.add(addPeopleEightOET.getText().toString());
                            break;
                        default:
                            break;
                    }
                    Log.e("NLPI_LOG", "partner" + partner);
                    Log.e("NLPI_LOG", "partner_check" + partner_check);
                    boolean checkContain = false;
                    // Any empty entry shows the check-in note and stops before any network call.
                    for (String partner_item : partner_check) {
                        if (partner_item.length() == 0) {
                            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.error_dialog_add_people_check);
                            return;
                        }
                    }
                    // Starts true only for a non-empty list, so an unlisted peopleNum is rejected
                    // below. Each entry must then equal a whole line of partner; with partner
                    // "u1\nu2", the entries "u1" and "u2" both pass, while "u" does not.
                    checkContain = !partner_check.isEmpty();
                    for (String partner_item : partner_check) {
                        if (!Arrays.asList(partner.split("\n")).contains(partner_item)) {
                            checkContain = false;
                            break;
                        }
                    }
                    if (checkContain) {
                        // start api
                        NLPIApi.getInstance().useStart(getActivity(), bid, MainActivity.authToken, new NetworkManager.NetworkManagerListener<BookingResult>() {
                            @Override
                            public void onSucceed(BookingResult bookingResult) {
                                // In this branch reserveType was "on-check" at click time, so this
                                // sends "BOK" unless the shared static changes before the response
                                // arrives.
                                NLPIApi.getInstance().resourceCategory(getActivity(), MainActivity.authToken, false, MainActivity.reserveType.equals("on-site") ? "ONS" : "BOK", new NetworkManager.NetworkManagerListener<ResourceCategory[]>() {
                                    @Override
                                    public void onSucceed(ResourceCategory[] resourceCategories) {
                                        // Finds the first category whose id equals the booking's
                                        // main resource category id and logs the booking with that
                                        // category's code. break stops after the first match, no
                                        // match sends no log, and the log response is ignored
                                        // either way.
                                        for (ResourceCategory resourceCategory :resourceCategories ) {
                                            if (resourceCategory.getCateId().equals(bookingResult.getMainResourceCateId())) {
                                                NLPIApi.getInstance().setLogIspace(getActivity(), bookingResult, resourceCategory.getCode(), new NetworkManager.NetworkManagerListener<CommonResponse>() {
                                                    @Override
                                                    public void onSucceed(CommonResponse response) {

                                                    }

                                                    @Override
                                                    public void onFail(String message, boolean doRefreshToken) {

                                                    }
                                                });
                                                break;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFail(String message, boolean doRefreshToken) {

                                    }
                                });

                                // These three steps run as soon as useStart succeeds, right after
                                // the category request goes out, without waiting for it or for the
                                // log call. They pop this page, show the success text, and post
                                // event code 63 carrying the booking result.
                                getActivity().getSupportFragmentManager().popBackStack();
                                DialogTools.getInstance().showErrorMessage(getActivity(), "", "報到成功");
                                EventBus.getDefault().post(new OmniEvent(63, bookingResult));
                            }

                            // A failed start shows nothing and leaves the page open with its
                            // entries.
                            @Override
                            public void onFail(String message, boolean doRefreshToken) {

                            }
                        });
                    } else {
                        // Reached when the entry list is empty or any entry is missing from
                        // partner.
                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, "請填寫其他帳號。");
                    }
                } else {
                    // Other modes read the first peopleNum - 1 rows and join them with newlines
                    // into partner before checking them, so partner is overwritten even when a row
                    // is empty. Example: peopleNum "3" with rows "u1" and "u2" gives "u1\nu2". An
                    // unlisted value does nothing.
                    switch (peopleNum) {
                        case "2":
                            partner = addPeopleTwoOET.getText().toString();
                            if (partner.length() == 0) {
                                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.error_dialog_add_people);
                            } else {
                                checkAccount();
                            }
                            break;
                        case "3":
                            partner = addPeopleTwoOET.getText().toString() + "\n" + addPeopleThreeOET.getText().toString();
                            // A single empty row shows the add-people note and stops; checkAccount
                            // runs only when every row for the party has text.
                            if ((addPeopleTwoOET.getText().toString().length() == 0) || (addPeopleThreeOET.getText().toString().length() == 0)) {
                                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.error_dialog_add_people);
                            } else {
                                checkAccount();
                            }
                            break;
                        case "4":
                            partner = addPeopleTwoOET.getText().toString() + "\n" + addPeopleThreeOET.getText().toString() + "\n" + addPeopleFourOET.getText().toString();
                            if (addPeopleTwoOET.getText().toString().length() == 0 || addPeopleThreeOET.getText().toString().length() == 0 || addPeopleFourOET.getText().toString().length() == 0) {
                                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.error_dialog_add_people);
                            } else {
                                checkAccount();
                            }
                            break;
                        case "5":
                            partner = addPeopleTwoOET.getText().toString() + "\n" + addPeopleThreeOET.getText().toString() + "\n" + addPeopleFourOET.getText().toString() + "\n" + addPeopleFiveOET.getText().toString();
                            if (addPeopleTwoOET.getText().toString().length() == 0 || addPeopleThreeOET.getText().toString().length() == 0 || addPeopleFourOET.getText().toString().length() == 0 || addPeopleFiveOET.getText().toString().length() == 0) {
                                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.error_dialog_add_people);
                            } else {
                                checkAccount();
                            }
                            break;
                        case "6":
                            partner = addPeopleTwoOET.getText().toString() + "\n" + addPeopleThreeOET.getText().toString() + "\n" + addPeopleFourOET.getText().toString() + "\n" + addPeopleFiveOET.getText().toString() + "\n" + addPeopleSixOET.getText().toString();
                            if (addPeopleTwoOET.getText().toString().length() == 0 || addPeopleThreeOET.getText().toString().length() == 0 || addPeopleFourOET.getText().toString().length() == 0 || addPeopleFiveOET.getText().toString().length() == 0 || addPeopleSixOET.getText().toString().length() == 0) {
                                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.error_dialog_add_people);
                            } else {
                                checkAccount();
                            }
                            break;
                        case "7":
                            partner = addPeopleTwoOET.getText().toString() + "\n" + addPeopleThreeOET.getText().toString() + "\n" + addPeopleFourOET.getText().toString() + "\n" + addPeopleFiveOET.getText().toString() + "\n" + addPeopleSixOET.getText().toString() + "\n" + addPeopleSevenOET.getText().toString();
                            if (addPeopleTwoOET.getText().toString().length() == 0 || addPeopleThreeOET.getText().toString().length() == 0 || addPeopleFourOET.getText().toString().length() == 0 || addPeopleFiveOET.getText().toString().length() == 0 || addPeopleSixOET.getText().toString().length() == 0 || addPeopleSevenOET.getText().toString().length() == 0) {
                                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.error_dialog_add_people);
                            } else {
                                checkAccount();
                            }
                            break;
                        case "8":
                            partner = addPeopleTwoOET.getText().toString() + "\n" + addPeopleThreeOET.getText().toString() + "\n" + addPeopleFourOET.getText().toString() + "\n" + addPeopleFiveOET.getText().toString() + "\n" + addPeopleSixOET.getText().toString() + "\n" + addPeopleSevenOET.getText().toString() + "\n" + addPeopleEightOET.getText().toString();
                            if (addPeopleTwoOET.getText().toString().length() == 0 || addPeopleThreeOET.getText().toString().length() == 0 || addPeopleFourOET.getText().toString().length() == 0 || addPeopleFiveOET.getText().toString().length() == 0 || addPeopleSixOET.getText().toString().length() == 0 || addPeopleSevenOET.getText().toString().length() == 0 || addPeopleEightOET.getText().toString().length() == 0) {
                                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.error_dialog_add_people);
                            } else {
                                checkAccount();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        return mView;
    }


    /**
     * Splits partner back into one account per line and requests booking info for each. Once
     * every lookup has answered it opens ReserveConfirmFragment with the joined partner string if
     * no lookup rejected an account or failed. Requests are sent one after another without waiting
     * for answers.
     */
    private void checkAccount() {
        // Reset before the loop so a rejection from an earlier confirm does not block this
        // attempt.
        checkSuccess = true;
        String[] partnerArrayRaw = partner.split("\n");
        final int round = ++checkRound;
        pendingLookups = partnerArrayRaw.length;
        for (String str : partnerArrayRaw) {
            Log.e("LOG", "partnerArrayRaw " + str);
            NLPIApi.getInstance().getBookingUserInfo(requireActivity(), str, MainActivity.authToken, new NetworkManager.NetworkManagerListener<BookingUserInfo[]>() {
                @Override
                public void onSucceed(BookingUserInfo[] bookingUserInfos) {
                    if (round != checkRound) {
                        return;
                    }
                    // An empty result, or a first match whose account equals the signed-in user's
                    // own, shows the same note and sets checkSuccess false. Only element 0 is
                    // compared.
                    if (bookingUserInfos.length == 0) {
                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, "請填寫其他帳號。");
                        checkSuccess = false;
                    } else if (bookingUserInfos[0].getAccount().equals(UserInfoManager.getInstance().getUserInfo(getActivity()).getAccount())) {
                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, "請填寫其他帳號。");
                        checkSuccess = false;
                    }
                    onLookupAnswered();
                }

                // A failed lookup counts as a rejection.
                @Override
                public void onFail(String message, boolean doRefreshToken) {
                    if (round != checkRound) {
                        return;
                    }
                    checkSuccess = false;
                    onLookupAnswered();
                }
            });
            // This read happens right after the request is sent, so it ends the loop only if a
            // callback has already set the flag false by then.
            if (!checkSuccess) {
                break;
            }
        }
    }

    /**
     * Counts one answered lookup of the current confirm. When the last one answers and
     * checkSuccess is still true, the confirm page is added with the time period, title, seat,
     * joined partner, type and rid.
     */
    private void onLookupAnswered() {
        pendingLookups--;
        Log.e("NLPI_LOG", "checkSuccess" + checkSuccess);
        if (pendingLookups == 0 && checkSuccess) {
            openFragmentPage(ReserveConfirmFragment.newInstance(timePeriod, spaceTitle, seatNumber, partner, type, rid), "fragment_tag_reserve_confirm");
        }
    }

    /**
     * Opens BarcodeCaptureActivity with autofocus, flash, the on-site member scan type and the
     * current app language, and waits for its result under RC_BARCODE_CAPTURE.
     */
    private void scanBarcode() {
        Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", true);
        intent.putExtra("ScanType", "member_barcode_on_site");
        intent.putExtra("Language", LocaleManager.getLanguage(getContext()));
        startActivityForResult(intent, RC_BARCODE_CAPTURE);
    }

    /**
     * Accepts a result only when it has this request code, result code 0, non-null data and a
     * Barcode extra. The value is then optionally decrypted and split into account and date,
     * date-checked, added to barcodeList if new, and shown in the rows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_BARCODE_CAPTURE && resultCode == 0 && data != null) {
            if (data.getExtras().keySet().contains("Barcode")) {
                String barcode = data.getStringExtra("Barcode");
                String date = "";
                // Every on-site scan is decrypted; in other modes only a raw value containing "=="
                // is. Otherwise barcode stays raw and date stays empty.
                if (MainActivity.reserveType.equals("on-site") || barcode.contains("==")) {
                    barcode = Tools.getInstance().decrypt(data.getStringExtra("Barcode"));

                    // the decrypted barcode ends with the scan date (MMdd)
                    if (barcode.length() != 0) {
                        // Example: a 10-character decrypted value keeps its first 6 characters as
                        // the account and its last 4 as the date. An empty decrypted value leaves
                        // date empty.
                        date = barcode.substring(barcode.length() - 4);
                        barcode = barcode.substring(0, barcode.length() - 4);
                    }
                }
                Log.e("NLPI_LOG", "barcode : " + barcode);
                Log.e("NLPI_LOG", "date : " + date);

                Calendar calendar = Calendar.getInstance();
                Date currentDate = calendar.getTime();
                // A scan is kept only when its date equals today in MMdd form, or when reserveType
                // is "on-line". An empty date never matches, so outside "on-line" an undecrypted
                // scan is dropped without a message.
                if (date.equals(dateFormat.format(currentDate)) || MainActivity.reserveType.equals("on-line")) {
                    // A duplicate shows a note and leaves the list unchanged; the empty-list path
                    // simply adds the first scan. setOetText runs after either outcome.
                    if (!barcodeList.isEmpty()) {
                        boolean checkContain = false;

                        for (String item : barcodeList) {
                            if (item.equals(barcode)) {
                                checkContain = true;
                                break;
                            }
                        }

                        if (!checkContain) {
                            barcodeList.add(barcode);
                        } else {
                            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, "請填寫其他帳號。");
                        }
                    } else {
                        barcodeList.add(barcode);
                    }

                    setOetText();
                }
            }
        }
    }

    /**
     * Writes barcodeList into the rows in order, one entry per row starting at row Two; a size of
     * 3 fills Two, Three and Four. Size 0, or anything above 7, matches default and changes no
     * field.
     */
    private void setOetText() {
        switch (barcodeList.size()) {
            case 1:
                addPeopleTwoOET.setText(barcodeList.get(0));
                break;
            case 2:
                addPeopleTwoOET.setText(barcodeList.get(0));
                addPeopleThreeOET.setText(barcodeList.get(1));
                break;
            case 3:
                addPeopleTwoOET.setText(barcodeList.get(0));
                addPeopleThreeOET.setText(barcodeList.get(1));
                addPeopleFourOET.setText(barcodeList.get(2));
                break;
            case 4:
                addPeopleTwoOET.setText(barcodeList.get(0));
                addPeopleThreeOET.setText(barcodeList.get(1));
                addPeopleFourOET.setText(barcodeList.get(2));
                addPeopleFiveOET.setText(barcodeList.get(3));
                break;
            case 5:
                addPeopleTwoOET.setText(barcodeList.get(0));
                addPeopleThreeOET.setText(barcodeList.get(1));
                addPeopleFourOET.setText(barcodeList.get(2));
                addPeopleFiveOET.setText(barcodeList.get(3));
                addPeopleSixOET.setText(barcodeList.get(4));
                break;
            case 6:
                addPeopleTwoOET.setText(barcodeList.get(0));
                addPeopleThreeOET.setText(barcodeList.get(1));
                addPeopleFourOET.setText(barcodeList.get(2));
                addPeopleFiveOET.setText(barcodeList.get(3));
                addPeopleSixOET.setText(barcodeList.get(4));
                addPeopleSevenOET.setText(barcodeList.get(5));
                break;
            case 7:
                addPeopleTwoOET.setText(barcodeList.get(0));
                addPeopleThreeOET.setText(barcodeList.get(1));
                addPeopleFourOET.setText(barcodeList.get(2));
                addPeopleFiveOET.setText(barcodeList.get(3));
                addPeopleSixOET.setText(barcodeList.get(4));
                addPeopleSevenOET.setText(barcodeList.get(5));
                addPeopleEightOET.setText(barcodeList.get(6));
                break;
            default:
                break;
        }
    }

    /**
     * Gives the root view focus in touch mode, so the edit text that had the keyboard loses focus.
     */
    private void setFocusOnFragment() {
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
    }


    // --------------------------- open new fragment --------------------------- //
    private void openFragmentPage(Fragment fragment, String tag) {
        // Adds the page into the activity_main_fl container through AnimationFragmentManager under
        // the given tag.
        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.activity_main_fl, fragment, tag);
    }
    // --------------------------- open new fragment --------------------------- //
}
