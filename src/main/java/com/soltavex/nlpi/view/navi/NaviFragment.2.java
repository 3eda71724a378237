/*
 * Builds the navigation screen that sits over the map: it inflates the layout and wires the action
 * bar, help overlay, search box, indoor and outdoor location buttons and the two reroute dialogs.
 * What the action bar shows is chosen from the fragment arguments, one mode per call. Most user
 * actions become OmniEvent posts on an EventBus or open another fragment page, so the map and
 * routing react to those events rather than to this class. Touches reach the fragment through a
 * listener registered on MainActivity and are passed to a GestureDetector. A hidden toggle gathers
 * rows in recordData and writes them to a numbered CSV file on external storage when it is
 * switched off.
 */
package com.soltavex.nlpi.view.navi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.booking.BookingReserveData;
import com.soltavex.nlpi.module.car_finding.ParkingSpaceInfo;
import com.soltavex.nlpi.module.mission.NineGrid;
import com.soltavex.nlpi.module.navi.NavigationType;
import com.soltavex.nlpi.module.navi.book_navigation.BookNavigationRoute;
import com.soltavex.nlpi.module.navi.book_navigation.BookshelfInfo;
import com.soltavex.nlpi.module.search.BookLocationInfo;
import com.soltavex.nlpi.module.shelf.ShelfData;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.Tools;
import com.soltavex.nlpi.view.CircleNetworkImageView;
import com.soltavex.nlpi.view.OmniEditText;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NaviFragment extends Fragment
        implements OnMapReadyCallback, GoogleMap.OnInfoWindowCloseListener {
    //mm member field ---------------------------------------------------------------------------------------------------------------
    private View mView;
    /**
     * Context handed to the shake animation loader and to hideKeyboard.
     */
    private Context mContext;
    /**
     * Bus used by the indoor, outdoor and trace-id buttons; every other handler posts to
     * EventBus.getDefault().
     */
    private EventBus mEventBus;

    /**
     * Fed every touch by myOnTouchListener; long press is enabled on it in onCreateView.
     */
    private GestureDetector mGestureDetector;
    /**
     * One listener object serves both the gesture callbacks and the double-tap callbacks.
     */
    private SVCGestureListener mGestureListener = new SVCGestureListener();

    //mm UI
    private RelativeLayout mDirectionHintRL;
    /**
     * Icon and text of the direction hint bar inside mDirectionHintRL.
     */
    private ImageView mDirectionHintIV;
    private TextView mDirectionHintTV;

    /**
     * Navigation info bar; its title comes from the book route or the parking space, depending on
     * the mode.
     */
    private RelativeLayout mNaviInfoRL;
    private CircleNetworkImageView mNaviInfoIconCNIV;
    private TextView mNaviInfoTitleTV;

    private TextView logV;
    private TextView logTV;
    /**
     * Floor level label found in onCreateView.
     */
    private TextView mFloorLevelTV;
    /**
     * Indoor and outdoor location buttons; each posts its own event followed by event 35.
     */
    private ImageView mUserLocationRequestIndoorIV;
    private ImageView mUserLocationRequestOutdoorIV;
    /**
     * Its icon follows mNavigationType: the g image when ACCESSIBLE was chosen, the w image when
     * NORMAL was chosen.
     */
    private ImageView accessibleIV;
    private ImageView pathIV;
    private OmniEditText mEditTextSearch;
    private ImageView mSearchBtn;
    private ImageView backToCurrentIV;

    /**
     * Built each time recording stops and closed again after one writeAll call.
     */
    private CSVWriter writer;
    /**
     * Set only by the toggle: true while it is checked.
     */
    private boolean startRecordFlag = false;
    /**
     * Rows written out together by writeAll when recording stops.
     */
    private List<String[]> recordData = new ArrayList<>();
    /**
     * Number in the CSV file name; it only grows, so the next free-name search starts from the
     * last name used.
     */
    private int analysisDataIndex = 0;

    /**
     * Read from the arguments, then flipped between NORMAL and ACCESSIBLE by the accessible
     * dialog.
     */
    private NavigationType mNavigationType;
    /**
     * Cleared when the user declines either reroute dialog.
     */
    private boolean reRoute;

    /**
     * Source of the action bar title in mission mode.
     */
    private NineGrid mNineGrid;
    /**
     * These two are passed to BookshelfFragment when the navigation type is BOOKSHELF.
     */
    private BookingReserveData reserveData;
    private ShelfData shelfData;

    /**
     * Kept in a field so the exact instance given to MainActivity stays reachable.
     */
    private MainActivity.MyOnTouchListener myOnTouchListener;

    //mm life cycle callback -------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        // initView runs on every resume, after onCreateView has built the views it relies on.
        super.onResume();
        NaviFragment.this.initView();
    }

    /**
     * Builds and wires the whole view; per-resume setup is left to initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must exist and hold a NavigationType under this key; search visibility and
        // both reroute dialogs compare against it later.
        mNavigationType = (NavigationType) getArguments().getSerializable("arg_key_navigation_type");
        mView = inflater.inflate(R.layout.fragment_navi, null);
        mDirectionHintRL = (RelativeLayout) mView.findViewById(R.id.map_content_view_rl_navi_direction);
        mDirectionHintIV = (ImageView) mView.findViewById(R.id.map_content_view_iv_navi_direction);
        mDirectionHintTV = (TextView) mView.findViewById(R.id.map_content_view_tv_navi_direction_hint);

        // Long press stays enabled, and the double-tap listener is attached so double taps reach
        // the same SVCGestureListener.
        mGestureDetector = new GestureDetector(getActivity(), mGestureListener);
        mGestureDetector.setIsLongpressEnabled(true);
        mGestureDetector.setOnDoubleTapListener(mGestureListener);

        myOnTouchListener = new MainActivity.MyOnTouchListener() {
            @Override
            public boolean onTouch(MotionEvent event) {
                // Returns whether the detector used the event, so MainActivity can tell if the
                // touch was consumed.
                return mGestureDetector.onTouchEvent(event);
            }
        };
        ((MainActivity)getActivity()).registerMyOnTouchListener(myOnTouchListener);

        final ToggleButton listenerToggle = (ToggleButton)mView.findViewById(R.id.toggleButton);
        // Hidden, so the recording path below runs only if the toggle is made visible.
        listenerToggle.setVisibility(View.GONE);
        listenerToggle.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if(listenerToggle.isChecked()){
                    // Checking starts recording; unchecking saves the rows.
                    startRecordFlag = true;
                }else{
                    startRecordFlag = false;
                    try {
                        // Looks for a free name: if AnalysisData0.csv and AnalysisData1.csv
                        // already exist, the loop raises the index to 2 and AnalysisData2.csv is
                        // used.
                        String analysisDataName = "AnalysisData" + analysisDataIndex  + ".csv";
                        String fileDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        String filePathString = fileDirectoryPath + File.separator + analysisDataName;
                        File file = new File(filePathString);
                        // The loop also stops when the path names a directory, not a file.
                        while (file.exists() && !file.isDirectory()) {
                            analysisDataIndex++;
                            analysisDataName = "AnalysisData" + analysisDataIndex + ".csv";
                            filePathString = fileDirectoryPath + File.separator + analysisDataName;
                            file = new File(filePathString);
                        }
                        if (file.exists() && !file.isDirectory()) {
                            FileWriter fileWriter = new FileWriter(filePathString , true);
                            writer = new CSVWriter(fileWriter);
                        } else {
                            // Opens the chosen path for writing, creating the file.
                            writer = new CSVWriter(new FileWriter(filePathString));
                        }
                        // Writes every collected row in one call; close flushes them to the file.
                        writer.writeAll(recordData);
                        writer.close();

                    } catch (IOException e) {
                        // Write failures are only logged; the recording flag is already false.
                        Log.e("@@@!", "erroe:" + e);
                        e.printStackTrace();
                    }
                }
            }
        });

        mView.findViewById(R.id.map_content_view_fl_action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves this screen by popping the fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        //mm action bar ------------------------------------------------------------------------------------------------------------------
        mNaviInfoRL = (RelativeLayout) mView.findViewById(R.id.located_navi_fragment_view_navi_view);

        // Icon and title inside the navigation info bar.
        mNaviInfoIconCNIV = (CircleNetworkImageView) mNaviInfoRL.findViewById(R.id.navigation_info_view_cniv);
        mNaviInfoTitleTV = (TextView) mNaviInfoRL.findViewById(R.id.navigation_info_view_tv_title);

        // Leave navigation pops the back stack, the same as the back button.
        mNaviInfoRL.findViewById(R.id.navigation_info_view_tv_leave_navi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Whether this label is shown is decided per mode below.
        final TextView bookshelfTV = (TextView) mView.findViewById(R.id.map_content_view_tv_action_bar_bookshelf);
        ImageView homeIV = (ImageView) mView.findViewById(R.id.map_content_view_iv_action_bar_home);
        homeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home posts OmniEvent 19; the home frame posts the same event in car mode and
                // when there are no arguments.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        // The mode is the first key that matches, in this order: book route, car routes, mission
        // id, BOOKSHELF type, magazine notification; if none matches, the views keep their layout
        // defaults.
        if (getArguments() != null) {
            if (getArguments().containsKey("arg_key_book_navigation_route")) {
                homeIV.setVisibility(View.GONE);
                final String bookName = getArguments().getString("arg_key_book_name");
                final String bookImage = getArguments().getString("arg_key_book_image");
                final BookLocationInfo locationInfo = (BookLocationInfo) getArguments().getSerializable("arg_key_book_location_info");
                final BookNavigationRoute navigationRoute = (BookNavigationRoute) getArguments().getSerializable("arg_key_book_navigation_route");
                // May be null and is checked before each use below.
                BookshelfInfo bookshelfInfo = navigationRoute.getBookshelfInfo();
                // The guide type picks the title source: bookshelf uses the shelf title, poi uses
                // the POI name, and any other value leaves the title unset.
                if (navigationRoute.getGuideType() != null && navigationRoute.getGuideType().equals("bookshelf")) {
                    if (bookshelfInfo != null) mNaviInfoTitleTV.setText(bookshelfInfo.getTitle());
                }
                else if (navigationRoute.getGuideType() != null && navigationRoute.getGuideType().equals("poi")) {
                    mNaviInfoTitleTV.setText(navigationRoute.getPoiInfo().getPoiName());
                }

                // A route counts as found only when its error message and its text are both empty;
                // otherwise the exception page opens instead.
                if (TextUtils.isEmpty(navigationRoute.getErrorMessage()) && TextUtils.isEmpty(navigationRoute.getText())) {
                    // shouldShow decides whether the bookshelf shortcut appears; when it does, the
                    // home frame opens the shelf page.
                    if (bookshelfInfo != null && bookshelfInfo.shouldShow()) {
                        bookshelfTV.setVisibility(View.VISIBLE);
                        mNaviInfoIconCNIV.setVisibility(View.GONE);
                        mView.findViewById(R.id.map_content_view_fl_action_bar_home).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the book details and the route's bookshelf info and
                                // message, read from the route when clicked.
                                openFragmentPage(BookshelfFragment.newInstance(bookName, bookImage, locationInfo, navigationRoute.getBookshelfInfo(), navigationRoute.getBookshelfMsg(), "normal"), "fragment_tag_bookshelf");
                            }
                        });
                    }
                    else {
                        bookshelfTV.setVisibility(View.GONE);
                        mNaviInfoIconCNIV.setVisibility(View.GONE);
                    }
                }
                else {
                    bookshelfTV.setVisibility(View.GONE);
                    // The progress dialog is dismissed before the exception page opens, so it does
                    // not stay over it.
                    DialogTools.getInstance().dismissProgress(getActivity());
                    openFragmentPage(BookshelfExceptionFragment.newInstance(navigationRoute), "fragment_tag_bookshelf_exception");
                }
            }
            else if (getArguments().containsKey("arg_key_car_routes")) {
                // Car mode: no bookshelf label, and the title is built from the parking space.
                homeIV.setVisibility(View.VISIBLE);
                bookshelfTV.setVisibility(View.GONE);
                ParkingSpaceInfo parkingSpaceInfo = (ParkingSpaceInfo) getArguments().getSerializable("arg_key_car_location_info");
                mNaviInfoIconCNIV.setVisibility(View.GONE);
                // The title string is formatted with the floor level and then the space number.
                mNaviInfoTitleTV.setText(getString(R.string.car_finding_poi_info_text, parkingSpaceInfo.getFloorLevel(), parkingSpaceInfo.getNumber()));
                mView.findViewById(R.id.map_content_view_fl_action_bar_home).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new OmniEvent(19, ""));
                    }
                });
            }
            else if (getArguments().containsKey("arg_key_mission_id")) {
                ((TextView) mView.findViewById(R.id.map_content_view_tv_action_bar_title)).setText(mNineGrid.getNg_title());
                //select another level
                TextView otherLevelTV = ((TextView) mView.findViewById(R.id.button_select_other_level));
                // Mission mode shows the select-other-level button, which posts OmniEvent 46.
                otherLevelTV.setVisibility(View.VISIBLE);
                otherLevelTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new OmniEvent(46, ""));
                    }
                });
            }
            else if (getArguments().getSerializable("arg_key_navigation_type").equals(NavigationType.BOOKSHELF)) {
                homeIV.setVisibility(View.GONE);
                bookshelfTV.setVisibility(View.VISIBLE);
                bookshelfTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the shelfData and reserveData values held when the label is
                        // clicked.
                        openFragmentPage(BookshelfFragment.newInstance(shelfData, reserveData, "normal"), "fragment_tag_bookshelf");
                    }
                });
            }
            else if (getArguments().containsKey("arg_key_notification_poi_id") &&
                    getArguments().getBoolean("arg_key_navigation_is_magazine")) {
                // Magazine notification mode: the label opens a shelf page built from a fresh
                // ShelfData.
                homeIV.setVisibility(View.GONE);
                bookshelfTV.setVisibility(View.VISIBLE);
                bookshelfTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShelfData data = new ShelfData();
                        // The shelf image is read from MainActivity.bookLocationInfo when clicked,
                        // not when the page is built.
                        data.setImg(MainActivity.bookLocationInfo.getShelf_image());
                        openFragmentPage(BookshelfFragment.newInstance(data, "normal"), "fragment_tag_bookshelf");
                    }
                });
            }
        }
        else {
            // No arguments: home is shown, the bookshelf label is hidden and the home frame posts
            // event 19.
            homeIV.setVisibility(View.VISIBLE);
            bookshelfTV.setVisibility(View.GONE);
            mView.findViewById(R.id.map_content_view_fl_action_bar_home).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new OmniEvent(19, ""));
                }
            });
        }

        logTV = (TextView)mView.findViewById(R.id.map_content_view_tv_log);
        // Log views are kept but this one is hidden.
        logTV.setVisibility(View.GONE);
        logV = (TextView) mView.findViewById(R.id.map_content_view_tv_logV);
        mFloorLevelTV = (TextView) mView.findViewById(R.id.map_content_view_tv_floor_level);
        mUserLocationRequestIndoorIV = (ImageView) mView.findViewById(R.id.map_content_view_iv_indoor);
        mUserLocationRequestIndoorIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indoor posts 31 and then 35; outdoor below posts 32 and then 35, in the same
                // order.
                mEventBus.post(new OmniEvent(31, ""));
                mEventBus.post(new OmniEvent(35, ""));
            }
        });

        mUserLocationRequestOutdoorIV = (ImageView) mView.findViewById(R.id.map_content_view_iv_outdoor);
        mUserLocationRequestOutdoorIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    mEventBus.post(new OmniEvent(32, ""));
                    mEventBus.post(new OmniEvent(35, ""));
                }
        });
        // One event 35 is posted at once and outdoor is marked selected, so the screen opens in
        // the outdoor state.
        EventBus.getDefault().post(new OmniEvent(35, ""));
        mUserLocationRequestOutdoorIV.setSelected(true);
        mUserLocationRequestOutdoorIV.setImageResource(R.drawable.ic_btn_outdoor_w);


        // Views of the help overlay; all are shown and hidden together by helpClickListener.
        final View maskV = mView.findViewById(R.id.map_content_view_v_mask);
        final TextView userLocationHelpTV = (TextView) mView.findViewById(R.id.map_content_view_tv_help_current_location);
        final TextView floorSelectorHelpTV = (TextView) mView.findViewById(R.id.map_content_view_tv_help_floor_selector);
        final TextView currentFloorHelpTV = (TextView) mView.findViewById(R.id.map_content_view_tv_help_floor_level);
        final LinearLayout poisHelpLabelLL = (LinearLayout) mView.findViewById(R.id.map_content_view_ll_help_poi_info);
        // Sample info row with a fixed icon and title, shown in the overlay as an example of the
        // navigation info bar.
        View poiInfoView = poisHelpLabelLL.findViewById(R.id.map_content_view_layout_help_poi_info);
        ((CircleNetworkImageView) poiInfoView.findViewById(R.id.navigation_info_view_cniv)).setImageResource(R.mipmap.poi_self_borrow);
        ((TextView) poiInfoView.findViewById(R.id.navigation_info_view_tv_title)).setText("總館1F兒童區自助借書機");
        final LinearLayout locationHelpLayout = (LinearLayout) mView.findViewById(R.id.map_content_view_ll_buttons_help_location);
        final LinearLayout poisHelpLL = (LinearLayout) mView.findViewById(R.id.map_content_view_ll_pois_icon_instruction);
        final LinearLayout bookshelfHelpLL = (LinearLayout) mView.findViewById(R.id.map_content_view_ll_bookshelf_help);
        final TextView helpHelpLL = (TextView) mView.findViewById(R.id.map_content_view_tv_help_help);
        final ImageView helpIV = (ImageView) mView.findViewById(R.id.map_content_view_iv_help);
        // The help icon shakes until its first tap clears the animation.
        helpIV.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
        // Every overlay view is flipped on its own, so they stay in step only while they all share
        // the same visibility.
        final View.OnClickListener helpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpIV.clearAnimation();
                maskV.setVisibility(maskV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                userLocationHelpTV.setVisibility(userLocationHelpTV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                floorSelectorHelpTV.setVisibility(floorSelectorHelpTV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                currentFloorHelpTV.setVisibility(currentFloorHelpTV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                helpHelpLL.setVisibility(helpHelpLL.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                poisHelpLL.setVisibility(poisHelpLL.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                //bookshelf navigation
                if (getArguments() != null && getArguments().containsKey("arg_key_book_navigation_route")) {
                    BookNavigationRoute route = (BookNavigationRoute) getArguments().getSerializable("arg_key_book_navigation_route");
                    if (route.getBookshelfInfo() != null && route.getBookshelfInfo().shouldShow())
                        bookshelfHelpLL.setVisibility(bookshelfHelpLL.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        };
        helpIV.setOnClickListener(helpClickListener);
        maskV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the mask closes the overlay through the same listener, as if the help
                // icon were tapped.
                helpClickListener.onClick(helpIV);
            }
        });

        // The root view must hold focus for its key listener to receive the back key.
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
        // back key closes the help overlay while it is shown
        mView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only maskV, the two help labels and helpHelpLL are checked to decide whether the
                // overlay is open.
                if ((maskV.getVisibility() == View.VISIBLE || userLocationHelpTV.getVisibility() == View.VISIBLE || floorSelectorHelpTV.getVisibility() == View.VISIBLE || helpHelpLL.getVisibility() == View.VISIBLE) &&
                        keyCode == KeyEvent.KEYCODE_BACK) {
                    // Both the down and the up event are consumed so back does not also leave the
                    // screen, but the overlay toggles only on up, once per press.
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        helpClickListener.onClick(helpIV);
                    // Consuming the key here stops back from closing the screen while the overlay
                    // is open.
                    return true;
                }
                return false;
            }
        });

        TextView traceIdTV = (TextView) mView.findViewById(R.id.map_content_view_tv_send_trace_id);
        traceIdTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts OmniEvent 37; the button is hidden just below.
                mEventBus.post(new OmniEvent(37, ""));
            }
        });

        traceIdTV.setVisibility(View.GONE);

        mEditTextSearch = (OmniEditText) mView.findViewById(R.id.map_content_view_tv_search);
        // Both callbacks are left empty.
        mEditTextSearch.setOmniEditTextListener(new OmniEditText.OmniEditTextListener() {
            @Override
            public void onTouch(MotionEvent event) {

            }

            @Override
            public void onSoftKeyboardDismiss() {

            }
        });
        mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // hide keyboard
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Tools.getInstance().hideKeyboard(mContext, mView);
                    startSearchActivity();
                    return true;
                }
                return false;
            }
        });
        mSearchBtn = (ImageView) mView.findViewById(R.id.search_quest_btn);
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button takes the same path as the keyboard's search action: hide the
                // keyboard, then start the search.
                Tools.getInstance().hideKeyboard(mContext, mView);
                startSearchActivity();
            }
        });
        // Search is shown only for NORMAL and ACCESSIBLE; other types leave these views at their
        // layout defaults.
        if (mNavigationType.equals(com.soltavex.nlpi.module.navi.NavigationType.NORMAL)
            || mNavigationType.equals(NavigationType.ACCESSIBLE)){
            mEditTextSearch.setVisibility(View.VISIBLE);
            mSearchBtn.setVisibility(View.VISIBLE);
        }

        backToCurrentIV = (ImageView) mView.findViewById(R.id.map_content_view_iv_recenter);
        accessibleIV = (ImageView)mView.findViewById(R.id.map_content_view_accessible_iv);
        // Asks before switching between accessible and normal routing.
        accessibleIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dialog_title_text_note)
                        .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The type and its icon change before leaveNavigation and
                                // getReRouteNavigationData run, so both calls see the new
                                // mNavigationType.
                                if (mNavigationType == NavigationType.ACCESSIBLE) {
                                    mNavigationType = NavigationType.NORMAL;
                                    accessibleIV.setImageResource(R.mipmap.button_accessible_w);
                                } else {
                                    mNavigationType = NavigationType.ACCESSIBLE;
                                    accessibleIV.setImageResource(R.mipmap.button_accessible_g);
                                }
                                leaveNavigation();
                                getReRouteNavigationData();
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Declining clears reRoute and keeps the current type.
                                reRoute = false;
                                dialogInterface.dismiss();
                            }
                        });
                // The message describes the route being switched to: ACCESSIBLE now shows the
                // normal-route message, anything else the accessible one.
                if (mNavigationType.equals(com.soltavex.nlpi.module.navi.NavigationType.ACCESSIBLE)){
                    alertDialog.setMessage(R.string.dialog_message_navigate_route);
                }else{
                    alertDialog.setMessage(R.string.dialog_message_navigate_route_accessable);
                }
                alertDialog.create().show();
            }
        });

        pathIV = (ImageView)mView.findViewById(R.id.map_content_view_path_iv);
        // Asks before rerouting with the current type left unchanged.
        pathIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dialog_title_text_note)
                        .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                leaveNavigation();
                                getReRouteNavigationData();
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                reRoute = false;
                                dialogInterface.dismiss();
                            }
                        });
                // Unlike the accessible dialog, the message matches the current type, since the
                // type does not change here.
                if (mNavigationType.equals(com.soltavex.nlpi.module.navi.NavigationType.ACCESSIBLE)){
                    alertDialog.setMessage(R.string.dialog_message_navigate_route_accessable);
                }else{
                    alertDialog.setMessage(R.string.dialog_message_navigate_route);
                }
                alertDialog.create().show();
            }
        });

        // The view is returned after all wiring is done; initView runs later, in onResume.
        return mView;
    }

}
