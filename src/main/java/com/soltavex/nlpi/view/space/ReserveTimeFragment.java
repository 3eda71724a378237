/*
 * Lets the user pick a day on a calendar and a time period from a grid, then opens
 * ReserveSeatFragment with the chosen day, the period and the fetched ResourceBooking list.
 * onCreateView wires the views, requests opening hours to mark closed days, and loads bookings for
 * the first day through NLPIApi. The category's resource selection mode picks the call: "MAN"
 * fetches an array of ResourceBooking, any other mode fetches a single one by category code. Each
 * tap on a date repeats that load. Booking start and end strings are cut to "HH:mm - HH:mm",
 * de-duplicated into period and shown by ServicePeriodAdapter. In on-site mode the first load may
 * instead offer a queue number through takeNo, or jump straight to the seat page through
 * openSeatPage.
 */
package com.soltavex.nlpi.view.space;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.space.CouncilBookings;
import com.soltavex.nlpi.module.space.DispenserResult;
import com.soltavex.nlpi.module.space.OpeningHours;
import com.soltavex.nlpi.module.space.ResourceBooking;
import com.soltavex.nlpi.module.space.ResourceCategory;
import com.soltavex.nlpi.module.space.UncheckInTicketNos;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.MyGridView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Shared mutable state ties the pieces together: network callbacks refill period, periodEnable and
 * RBS, the adapter draws straight from those same lists, and the confirm button reads
 * date_selected and time_selected.
 */
public class ReserveTimeFragment extends Fragment {
    /**
     * Public tag constant for callers that register this fragment; nothing in this class reads it.
     */
    public static final String TAG = "fragment_tag_reserve_time";
    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * constants.
     */
    private static final String ARG_KEY_SPACE_TITLE = "arg_key_space_title";
    private static final String ARG_KEY_CATE_ID = "arg_key_cateId";
    private static final String ARG_KEY_RESOURCE_CATEGORY = "ARG_KEY_RESOURCE_CATEGORY";
    private View mView;
    private MyGridView gridView;
    private TextView actionBarTitle;
    private TextView title;
    private ServicePeriodAdapter adapter;
    /**
     * Milliseconds from parsing begin_time and last_time with "HH:mm". The loop that fills
     * reserve_period advances beginTime, so after onCreateView it no longer holds the start time.
     */
    private long beginTime;
    private long lastTime;
    /**
     * Hourly slot count and labels built from begin_time and last_time. With the defaults, the
     * span of 09:00 to 19:00 gives 11 entries, "09:00" through "19:00", all flagged true in
     * resource_enable.
     */
    private int period_num;
    private String[] reserve_period;
    boolean[] resource_enable;
    /**
     * Used in ServicePeriodAdapter.getView to parse the current hour and minute. A ParseException
     * there skips the alpha and enabled styling for that cell.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.TAIWAN);
    /**
     * Slash-separated date format used for every API date parameter and for matching OpeningHours
     * dates in CloseDayDecorator. It differs from the dash format that getSelectedDatesString
     * produces.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Two-digit hour format; openSeatPage uses it to read the hour of firstDay.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH");
    private MaterialCalendarView mCalendarView;
    private String spaceTitle;
    private String cateId;
    /**
     * Dash-formatted day from getSelectedDatesString. The confirm button and openSeatPage join it
     * with time_selected, giving "<date> 10:00 - 11:00" for example.
     */
    private String date_selected = "";
    /**
     * Default bounds of the hourly slot table, parsed in onCreateView.
     */
    private String begin_time = "09:00";
    private String last_time = "19:00";
    /**
     * Grid index of the highlighted period; -1 means none. A new date selection resets it, and
     * getView compares every cell against it.
     */
    private int selected_position = -1;
    /**
     * Chosen period label; an empty string means nothing is chosen yet, and the confirm button
     * then shows an error instead of navigating.
     */
    private String time_selected = "";
    private ResourceCategory resourceCategory;
    private static final long ONE_MINUTE_IN_MILLIS = 60000;
    /**
     * periodAll holds every booking's "HH:mm - HH:mm" label, duplicates included. period holds the
     * distinct labels shown in the grid. periodEnable holds one flag per period entry at the same
     * index. RBS is the fetched bookings handed to ReserveSeatFragment.
     */
    private ArrayList<String> periodAll = new ArrayList<>();
    private ArrayList<String> period = new ArrayList<>();
    private ArrayList<Boolean> periodEnable = new ArrayList<>();
    private ArrayList<ResourceBooking> RBS = new ArrayList<>();
    /**
     * Stays null until getOpeningHours succeeds; while it is null, CloseDayDecorator marks no day
     * as closed.
     */
    private OpeningHours[] mOpeningHours;
    private SelectDecorator selectDecorator;

    public ReserveTimeFragment() {
    }

    /**
     * Packs the title, category id and ResourceCategory into arguments so the fragment can be
     * recreated by the framework. The category goes through putSerializable and is cast back in
     * onCreate.
     */
    public static ReserveTimeFragment newInstance(String spaceTitle, String cateId, ResourceCategory resourceCategory) {
        ReserveTimeFragment fragment = new ReserveTimeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_SPACE_TITLE, spaceTitle);
        args.putString(ARG_KEY_CATE_ID, cateId);
        args.putSerializable(ARG_KEY_RESOURCE_CATEGORY, resourceCategory);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment was built through newInstance, so creating it
        // with the bare constructor makes these lines throw.
        spaceTitle = getArguments().getString(ARG_KEY_SPACE_TITLE);
        cateId = getArguments().getString(ARG_KEY_CATE_ID);
        resourceCategory = (ResourceCategory) getArguments().getSerializable(ARG_KEY_RESOURCE_CATEGORY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_reserve_time, container, false);

        mView.findViewById(R.id.fragment_reserve_time_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back button pops the current back-stack entry of the hosting activity.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mView.findViewById(R.id.fragment_reserve_time_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home button posts an OmniEvent with code 19 and an empty payload on the default
                // EventBus for whatever subscriber handles it.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        gridView = mView.findViewById(R.id.fragment_reserve_time_gv);
        actionBarTitle = mView.findViewById(R.id.fragment_reserve_time_tv_action_bar_title);
        // reserveType is a static on MainActivity; "on-site" only swaps the action-bar text, while
        // later branches change the flow.
        if (MainActivity.reserveType.equals("on-site")) {
            actionBarTitle.setText(getString(R.string.fragment_register_title));
        }
        title = mView.findViewById(R.id.fragment_reserve_time_tv);
        title.setText(spaceTitle);
        // Bookable range for the API calls. In "on-line" mode it runs from tomorrow to 14 days
        // ahead. In any other mode, both ends stay at the current moment, so only today is
        // requested.
        Calendar minCalendar = Calendar.getInstance();
        Calendar maxCalendar = Calendar.getInstance();
        if (MainActivity.reserveType.equals("on-line")){
            minCalendar.add(Calendar.DATE, 1);
            maxCalendar.add(Calendar.DATE, 14);
        }
        // firstDay is the initial selection and the day used for the first bookings load and for
        // openSeatPage.
        final Date firstDay = minCalendar.getTime();
        final Date lastDay = maxCalendar.getTime();

        // Decorators are created once and re-added on every date tap, so they must stay stateless
        // apart from the context and the shared fields they read.
        final OtherDayDecorator otherDayDecorator = new OtherDayDecorator(getContext());
        final PreviousDayDecorator previousDayDecorator = new PreviousDayDecorator(getContext());
        final CloseDayDecorator closeDayDecorator = new CloseDayDecorator(getContext());
        final TodayDecorator todayDecorator = new TodayDecorator(getContext());
        // Asks for opening hours across firstDay to lastDay. On success the data is stored and
        // closeDayDecorator is added again so the calendar re-checks days against it. The callback
        // uses mCalendarView, which is assigned a few lines below.
        NLPIApi.getInstance().getOpeningHours(getActivity(), cateId, MainActivity.authToken, dateFormat.format(firstDay), dateFormat.format(lastDay),new NetworkManager.NetworkManagerListener<OpeningHours[]>() {
            @Override
            public void onSucceed(OpeningHours[] openingHours) {
                mOpeningHours = openingHours;
                mCalendarView.addDecorator(closeDayDecorator);
            }

            // On failure mOpeningHours stays null and no day is styled as closed.
            @Override
            public void onFail(String message, boolean isNeedToLogout) {
            }
        });

        mCalendarView = (MaterialCalendarView) mView.findViewById(R.id.fragment_reserve_time_cv);
        // OtherDayDecorator matches every day to give a base style. The following decorators
        // restyle or disable subsets: days outside the window, closed days and today.
        mCalendarView.addDecorator(otherDayDecorator);
        mCalendarView.addDecorator(previousDayDecorator);
        mCalendarView.addDecorator(closeDayDecorator);
        mCalendarView.addDecorator(todayDecorator);
        // Runs on each date tap: it resets the period choice, refreshes the decorators and reloads
        // periods for just that day.
        mCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // Clearing the old choice keeps the confirm button from pairing a period from the
                // previous day with the new date.
                time_selected = "";
                date_selected = getSelectedDatesString();
                mCalendarView.addDecorator(otherDayDecorator);
                mCalendarView.addDecorator(previousDayDecorator);
                mCalendarView.addDecorator(closeDayDecorator);
                mCalendarView.addDecorator(todayDecorator);
                // Adds a decorator that matches only the tapped day.
                if (selectDecorator != null) {
                    mCalendarView.removeDecorator(selectDecorator);
                }
                selectDecorator = new SelectDecorator(getContext(),date);
                mCalendarView.addDecorator(selectDecorator);
                selected_position=-1;
                // "MAN" mode loads all resources with their bookings. Any other mode calls
                // resourceAndBookingsRandom, which returns one ResourceBooking for the category
                // code.
                if(resourceCategory.getPolicyContents().getResourceSelectionMode().equals("MAN")) {
                    // Start and end parameters are the same day, so only that day's bookings come
                    // back.
                    NLPIApi.getInstance().resourceAndBookings(getActivity(), cateId, MainActivity.authToken, dateFormat.format(date.getDate()), dateFormat.format(date.getDate()), new NetworkManager.NetworkManagerListener<ResourceBooking[]>() {
                        @Override
                        public void onSucceed(ResourceBooking[] resourceBookings) {
                            // Both lists are cleared so that only this day's bookings remain.
                            RBS.clear();
                            periodAll.clear();
                            for (ResourceBooking resourceBooking : resourceBookings) {
                                RBS.add(resourceBooking);
                                for (CouncilBookings councilBookings : resourceBooking.getCouncilBookings()) {
                                    // Characters 11 to 15 of each booking timestamp are taken as
                                    // "HH:mm", so a start whose characters 11 to 15 are "09:00"
                                    // and an end with "10:00" give "09:00 - 10:00". A timestamp
                                    // shorter than 16 characters throws
                                    // StringIndexOutOfBoundsException.
                                    periodAll.add(councilBookings.getBookingStartDate().substring(11, 16) + " - " + councilBookings.getBookingEndDate().substring(11, 16));
                                }
                            }
                            period.clear();
                            // Removes duplicates and keeps first-seen order. Traced for periodAll
                            // [A, B, A, C]: period starts as [A]; B misses at the last j and is
                            // appended, then the next j finds it equal and breaks; the second A
                            // breaks at j = 0; C misses on both and is appended. The result is [A,
                            // B, C]. The break after an append is what ends the inner loop.
                            if (periodAll.size() != 0) {
                                period.add(periodAll.get(0));
                                for (int i = 0; i < periodAll.size(); i++) {
                                    for (int j = 0; j < period.size(); j++) {
                                        if (period.get(j).equals(periodAll.get(i))) {
                                            break;
                                        } else if (j == period.size() - 1) {
                                            period.add(periodAll.get(i));
                                        }
                                    }
                                }
                            }
                            // Appends one enabled flag per period entry; getView reads the flag at
                            // the same index as the label.
                            for (int i = 0; i < period.size(); i++) {
                                periodEnable.add(true);
                            }
                            // The adapter is created only once and holds references to period and
                            // periodEnable, so refilling those lists and calling
                            // notifyDataSetChanged refreshes the grid. This path does not sort, so
                            // labels stay in first-seen order.
                            if (adapter == null) {
                                adapter = new ServicePeriodAdapter(getActivity(), period, periodEnable);
                            }
                            adapter.notifyDataSetChanged();
                            gridView.setAdapter(adapter);
                        }

                        @Override
                        public void onFail(String message, boolean isNeedToLogout) {
                            RBS.clear();
                            period.clear();
                            periodEnable.clear();
                            if (adapter!=null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }else{
                    // Same flow as the "MAN" branch, but for a single ResourceBooking fetched by
                    // category code.
                    NLPIApi.getInstance().resourceAndBookingsRandom(getActivity(), MainActivity.authToken, dateFormat.format(date.getDate()), dateFormat.format(date.getDate()),resourceCategory.getCode(), new NetworkManager.NetworkManagerListener<ResourceBooking>() {
                        @Override
                        public void onSucceed(ResourceBooking resourceBooking) {
                            RBS.clear();
                            periodAll.clear();
                            RBS.add(resourceBooking);
                            for (CouncilBookings councilBookings : resourceBooking.getCouncilBookings()) {
                                periodAll.add(councilBookings.getBookingStartDate().substring(11, 16) + " - " + councilBookings.getBookingEndDate().substring(11, 16));
                            }
                            period.clear();
                            if (periodAll.size() != 0) {
                                period.add(periodAll.get(0));
                                for (int i = 0; i < periodAll.size(); i++) {
                                    for (int j = 0; j < period.size(); j++) {
                                        if (period.get(j).equals(periodAll.get(i))) {
                                            break;
                                        } else if (j == period.size() - 1) {
                                            period.add(periodAll.get(i));
                                        }
                                    }
                                }
                            }
                            for (int i = 0; i < period.size(); i++) {
                                periodEnable.add(true);
                            }
                            if (adapter == null) {
                                adapter = new ServicePeriodAdapter(getActivity(), period, periodEnable);
                            }
                            adapter.notifyDataSetChanged();
                            gridView.setAdapter(adapter);
                        }

                        @Override
                        public void onFail(String message, boolean isNeedToLogout) {
                            // On failure the grid is emptied, an error dialog is shown, and
                            // dismissing it pops this page.
                            Log.e("NLPI_LOG", "onFail" + message);
                            period.clear();
                            periodEnable.clear();
                            if (adapter!=null) {
                                adapter.notifyDataSetChanged();
                                gridView.setAdapter(adapter);
                            }
                            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, "無可用時段。", new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                            });
                        }
                    });
                }
            }
        });
        // Selects firstDay in code and records it in date_selected. The first bookings load below
        // is issued directly for firstDay rather than through the listener.
        mCalendarView.setSelectedDate(firstDay);
        date_selected = getSelectedDatesString();
        selectDecorator = new SelectDecorator(getContext(),CalendarDay.from(firstDay));
        mCalendarView.addDecorator(selectDecorator);

        // Parsing times with no date part yields times on the same base day, so subtracting them
        // gives the span: 19:00 minus 09:00 is 36,000,000 ms.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        try {
            Date startDate = formatter.parse(begin_time);
            beginTime = startDate.getTime();

            Date endDate = formatter.parse(last_time);
            lastTime = endDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // First load for firstDay. Unlike a date tap, it can divert into the queue-number dialog
        // or the automatic seat page before the grid is shown.
        if (resourceCategory.getPolicyContents().getResourceSelectionMode().equals("MAN")) {
            NLPIApi.getInstance().resourceAndBookings(getActivity(), cateId, MainActivity.authToken, dateFormat.format(firstDay), dateFormat.format(firstDay), new NetworkManager.NetworkManagerListener<ResourceBooking[]>() {
                @Override
                public void onSucceed(ResourceBooking[] resourceBookings) {
                    // Fills RBS and periodAll the same way as the date-tap path.
                    RBS.clear();
                    periodAll.clear();
                    for (ResourceBooking resourceBooking : resourceBookings) {
                        RBS.add(resourceBooking);
                        for (CouncilBookings councilBookings : resourceBooking.getCouncilBookings()) {
                            periodAll.add(councilBookings.getBookingStartDate().substring(11, 16) + " - " + councilBookings.getBookingEndDate().substring(11, 16));
                        }
                    }
                    Log.e("NLPI_LOG", "periodAll" + periodAll.size());
                    // When the day has periods, unchecked-in ticket numbers for the category are
                    // fetched first to decide between the queue dialog and the grid.
                    if (periodAll.size() != 0) {
                        NLPIApi.getInstance().uncheckInTicketNosCateCode(getActivity(), MainActivity.authToken, resourceCategory.getCode(), new NetworkManager.NetworkManagerListener<UncheckInTicketNos[]>() {
                            @Override
                            public void onSucceed(UncheckInTicketNos[] uncheckInTicketNos) {
                                // The queue dialog replaces the grid only when tickets are
                                // outstanding, MainActivity.dispenserRid is empty, and the mode is
                                // "on-site". The message is string_alternate with spaceTitle
                                // filled in.
                                if (uncheckInTicketNos.length != 0 && MainActivity.dispenserRid.length() == 0 && MainActivity.reserveType.equals("on-site")) {
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage(String.format(getString(R.string.string_alternate), spaceTitle))
                                            .setPositiveButton(R.string.string_alternate_yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Yes requests a number with takeNo. On success a
                                                    // note is shown, and dismissing it posts OmniEvent
                                                    // code 64. On failure a note is shown and this page
                                                    // is popped.
                                                    NLPIApi.getInstance().takeNo(getActivity(), resourceCategory.getCode(), MainActivity.authToken, new NetworkManager.NetworkManagerListener<DispenserResult>() {
                                                        @Override
                                                        public void onSucceed(DispenserResult dispenserResult) {
                                                            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, "取號成功", new DialogInterface.OnDismissListener() {
                                                                @Override
                                                                public void onDismiss(DialogInterface dialog) {
                                                                    EventBus.getDefault().post(new OmniEvent(64, ""));
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onFail(String message, boolean isNeedToLogout) {
                                                            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, "取號失敗");
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                        }
                                                    });

                                                }
                                            })
                                            .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // No closes the dialog and leaves this page.
                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                }
                                            })
                                            .create()
                                            .show();
                                } else {
                                    // Same de-duplication as the date-tap path, followed by a
                                    // sort.
                                    period.clear();
                                    periodEnable.clear();
                                    period.add(periodAll.get(0));
                                    for (int i = 0; i < periodAll.size(); i++) {
                                        for (int j = 0; j < period.size(); j++) {
                                            if (period.get(j).equals(periodAll.get(i))) {
                                                break;
                                            } else if (j == period.size() - 1) {
                                                period.add(periodAll.get(i));
                                            }
                                        }
                                    }
                                    for (int i = 0; i < period.size(); i++) {
                                        periodEnable.add(true);
                                    }
                                    // A plain string sort orders zero-padded labels by start time,
                                    // so "09:00 - 10:00" sorts before "13:00 - 14:00".
                                    // periodEnable is not reordered, which has no effect here
                                    // because every flag is true. openSeatPage relies on this
                                    // order.
                                    Collections.sort(period);
                                    // A fresh adapter replaces any earlier one and is bound to the
                                    // same shared lists.
                                    gridView = mView.findViewById(R.id.fragment_reserve_time_gv);
                                    adapter = new ServicePeriodAdapter(getActivity(), period, periodEnable);
                                    gridView.setAdapter(adapter);
                                    // On-site flow skips manual picking: openSeatPage chooses a
                                    // period from the hour of firstDay, which is the current
                                    // moment in that mode.
                                    if(MainActivity.reserveType.equals("on-site")){
                                        openSeatPage(firstDay);
                                    }
                                }
                            }

                            // If the ticket check fails, the periods are shown as if no tickets
                            // were outstanding.
                            @Override
                            public void onFail(String message, boolean isNeedToLogout) {
                                onSucceed(new UncheckInTicketNos[0]);
                            }
                        });
                    } else {
                        // With no periods for the day, on-site mode still offers a queue number.
                        // On-line mode shows nothing, and the grid stays empty.
                        if (MainActivity.reserveType.equals("on-site")) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(String.format(getString(R.string.string_alternate), spaceTitle))
                                    .setPositiveButton(R.string.string_alternate_yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            NLPIApi.getInstance().takeNo(getActivity(), resourceCategory.getCode(), MainActivity.authToken, new NetworkManager.NetworkManagerListener<DispenserResult>() {
                                                @Override
                                                public void onSucceed(DispenserResult dispenserResult) {
                                                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, "取號成功", new DialogInterface.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialog) {
                                                            EventBus.getDefault().post(new OmniEvent(64, ""));
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFail(String message, boolean isNeedToLogout) {
                                                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, "取號失敗");
                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                }
                                            });
                                        }
                                    })
                                    .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            getActivity().getSupportFragmentManager().popBackStack();
                                        }
                                    })
                                    .create()
                                    .show();

                        }
                    }
                }

                @Override
                public void onFail(String message, boolean isNeedToLogout) {
                    // A failed load is only logged; the grid keeps whatever it had.
                    Log.e("NLPI_LOG", "onFail" + message);
                }
            });
        }else{
            // Single-resource variant of the first load, keyed by category code; its success path
            // mirrors the "MAN" branch.
            NLPIApi.getInstance().resourceAndBookingsRandom(getActivity(), MainActivity.authToken, dateFormat.format(firstDay), dateFormat.format(firstDay),resourceCategory.getCode(), new NetworkManager.NetworkManagerListener<ResourceBooking>() {
                @Override
                public void onSucceed(ResourceBooking resourceBooking) {
                    RBS.clear();
                    periodAll.clear();
                    RBS.add(resourceBooking);
                    for (CouncilBookings councilBookings : resourceBooking.getCouncilBookings()) {
                        periodAll.add(councilBookings.getBookingStartDate().substring(11, 16) + " - " + councilBookings.getBookingEndDate().substring(11, 16));
                    }
                    Log.e("NLPI_LOG", "periodAll" + periodAll.size());
                    if (periodAll.size() != 0) {
                        NLPIApi.getInstance().uncheckInTicketNosCateCode(getActivity(), MainActivity.authToken, resourceCategory.getCode(), new NetworkManager.NetworkManagerListener<UncheckInTicketNos[]>() {
                            @Override
                            public void onSucceed(UncheckInTicketNos[] uncheckInTicketNos) {
                                if (uncheckInTicketNos.length != 0 && MainActivity.dispenserRid.length() == 0 && MainActivity.reserveType.equals("on-site")) {
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage(String.format(getString(R.string.string_alternate), spaceTitle))
                                            .setPositiveButton(R.string.string_alternate_yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    NLPIApi.getInstance().takeNo(getActivity(), resourceCategory.getCode(), MainActivity.authToken, new NetworkManager.NetworkManagerListener<DispenserResult>() {
                                                        @Override
                                                        public void onSucceed(DispenserResult dispenserResult) {
                                                            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, "取號成功", new DialogInterface.OnDismissListener() {
                                                                @Override
                                                                public void onDismiss(DialogInterface dialog) {
                                                                    EventBus.getDefault().post(new OmniEvent(64, ""));
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onFail(String message, boolean isNeedToLogout) {
                                                            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, "取號失敗");
                                                            getActivity().getSupportFragmentManager().popBackStack();
                                                        }
                                                    });
                                                }
                                            })
                                            .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                }
                                            })
                                            .create()
                                            .show();
                                } else {
                                    period.clear();
                                    periodEnable.clear();
                                    period.add(periodAll.get(0));
                                    for (int i = 0; i < periodAll.size(); i++) {
                                        for (int j = 0; j < period.size(); j++) {
                                            if (period.get(j).equals(periodAll.get(i))) {
                                                break;
                                            } else if (j == period.size() - 1) {
                                                period.add(periodAll.get(i));
                                            }
                                        }
                                    }
                                    for (int i = 0; i < period.size(); i++) {
                                        periodEnable.add(true);
                                    }
                                    Collections.sort(period);
                                    gridView = mView.findViewById(R.id.fragment_reserve_time_gv);
                                    adapter = new ServicePeriodAdapter(getActivity(), period, periodEnable);
                                    gridView.setAdapter(adapter);
                                    if(MainActivity.reserveType.equals("on-site")){
                                        openSeatPage(firstDay);
                                    }
                                }
                            }

                            @Override
                            public void onFail(String message, boolean isNeedToLogout) {
                                onSucceed(new UncheckInTicketNos[0]);
                            }
                        });
                    }
                }

                @Override
                public void onFail(String message, boolean isNeedToLogout) {
                    Log.e("NLPI_LOG", "onFail" + message);
                    // Clears the grid. In on-site mode it then offers a queue number using the
                    // string_alternate_period message instead of string_alternate.
                    period.clear();
                    periodEnable.clear();
                    if (adapter!=null) {
                        adapter.notifyDataSetChanged();
                        gridView.setAdapter(adapter);
                    }
                    if (MainActivity.reserveType.equals("on-site")) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(String.format(getString(R.string.string_alternate_period), spaceTitle))
                                .setPositiveButton(R.string.string_alternate_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        NLPIApi.getInstance().takeNo(getActivity(), resourceCategory.getCode(), MainActivity.authToken, new NetworkManager.NetworkManagerListener<DispenserResult>() {
                                            @Override
                                            public void onSucceed(DispenserResult dispenserResult) {
                                                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, "取號成功", new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        EventBus.getDefault().post(new OmniEvent(64, ""));
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFail(String message, boolean isNeedToLogout) {
                                                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, "取號失敗");
                                                getActivity().getSupportFragmentManager().popBackStack();
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }
                                })
                                .create()
                                .show();

                    }
                }
            });
        }

        // Whole hours between the bounds, truncated by integer division. 09:00 to 19:00 gives 10,
        // so period_num is 11; 09:00 to 19:30 would also give 10.
        int num = (int) ((lastTime - beginTime) / (3600 * 1000));
        period_num = num + 1;
        reserve_period = new String[period_num];
        resource_enable = new boolean[period_num];
        for (int i = 0; i < period_num; i++) {
            reserve_period[i] = formatter.format(new Date(beginTime));
            // Steps one hour per slot, so beginTime ends at the original start plus period_num
            // hours.
            beginTime += (60 * ONE_MINUTE_IN_MILLIS);
            resource_enable[i] = true;
        }

        // Confirm opens the seat page only if a period was chosen.
        mView.findViewById(R.id.fragment_space_add_people_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (time_selected.length() != 0) {
                    // Passes the combined "date period" string, an empty third argument, the
                    // selection mode and the RBS list to ReserveSeatFragment.
                    openFragmentPage(ReserveSeatFragment.newInstance(spaceTitle, date_selected + " " + time_selected, "",resourceCategory.getPolicyContents().getResourceSelectionMode(),RBS), "fragment_tag_reserve_seat");
                } else {
                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.error_dialog_reserve_time);
                }
            }
        });

        return mView;
    }

    /**
     * Picks a period automatically from the hour of firstDay and opens the seat page, or asks the
     * user what to do when no later period exists. It expects period to be sorted by start time,
     * as the callers ensure.
     */
    private void openSeatPage(Date firstDay) {

        // Hides the grid, since the user does not choose a period in this flow.
        gridView.setVisibility(View.GONE);

        // firstDay was captured when the view was created, so this is the hour at that moment. At
        // 14:xx it gives 14.
        int hour = Integer.parseInt(timeFormat.format(firstDay));
        Log.e("NLPI_LOG","currentHour"+timeFormat.format(firstDay));
        // pick the first period whose end hour ("HH:mm - HH:mm", chars 8-10) is after the current hour
        for (int i = 0; i < period.size(); i++) {
            // With hour 14, "13:00 - 14:00" yields "14", which is not greater, so it is skipped;
            // "13:00 - 15:00" yields "15" and is chosen.
            if (Integer.parseInt(period.get(i).substring(8, 10)) > hour) {
                time_selected = period.get(i);
                break;
            }
        }
        Log.e("NLPI_LOG","time_selected"+time_selected);
        // No remaining period today: Yes only closes the dialog and leaves the user on this page,
        // while No pops the page.
        if (time_selected.length() == 0) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(String.format(getString(R.string.string_alternate), spaceTitle))
                    .setPositiveButton(R.string.string_alternate_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    })
                    .create()
                    .show();

        } else {
            // Pops the current back-stack entry before adding the seat page.
            getActivity().getSupportFragmentManager().popBackStack();
            openFragmentPage(ReserveSeatFragment.newInstance(spaceTitle, date_selected + " " + time_selected, "", resourceCategory.getPolicyContents().getResourceSelectionMode(), RBS), "fragment_tag_reserve_seat");
        }
    }

    /**
     * @return 取得日期選擇資料, 格式為 yyyy-MM-dd
     */
    private String getSelectedDatesString() {
        // Formats with a new dash-based formatter on each call, unlike the slash-based dateFormat
        // used for API calls.
        CalendarDay date = mCalendarView.getSelectedDate();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = simpleDateFormat.format(date.getDate());
        return strDate;
    }

    /**
     * Delegates to AnimationFragmentManager, which adds the page into the activity's
     * activity_main_fl container under the given tag.
     */
    private void openFragmentPage(Fragment fragment, String tag) {
        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.activity_main_fl, fragment, tag);
    }

    /**
     * Caches the label view of each recycled grid cell so getView avoids repeated findViewById
     * calls.
     */
    private class ViewHolder {
        private TextView title;
    }

    /**
     * Draws the period labels. The constructor stores references to the caller's lists rather than
     * copies, so the fragment's changes show after notifyDataSetChanged. resourceEnable must be at
     * least as long as periodData, or getView throws IndexOutOfBoundsException.
     */
    public class ServicePeriodAdapter extends BaseAdapter {
        private final ArrayList<String> periodData;
        private final ArrayList<Boolean> resourceEnable;
        private Context context;

        public ServicePeriodAdapter(Context context, ArrayList<String> periodData, ArrayList<Boolean> resourceEnable) {
            this.periodData = periodData;
            this.resourceEnable = resourceEnable;
            this.context = context;
        }

        @Override
        public int getCount() {
            return periodData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position; code needing a label reads periodData directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates a new cell only when there is no recycled view; otherwise it reuses the
            // holder stored in the view's tag.
            if (convertView == null) {
                LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflate.inflate(R.layout.item_time_period, null);
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.item_time_period_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            holder.title.setText(periodData.get(position));
            // Exactly one cell, the one at selected_position, gets the white-on-orange style; all
            // others get the light style.
            if (selected_position == position) {
                holder.title.setTextColor(getResources().getColor(android.R.color.white));
                holder.title.setBackground(getResources().getDrawable(R.drawable.solid_round_rectangle_orange));
            } else {
                holder.title.setTextColor(getResources().getColor(R.color.item_orange));
                holder.title.setBackground(getResources().getDrawable(R.drawable.solid_round_rectangle_orange_ff));
            }
            try {
                Date date = sdf.parse(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)+":"+Calendar.getInstance().get(Calendar.MINUTE));
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // A false flag dims the cell to 20% alpha and disables it so it cannot be picked.
                if (resourceEnable.get(position)) {
                    holder.title.setAlpha(1.0f);
                    holder.title.setEnabled(true);
                }else{
                    holder.title.setAlpha(0.2f);
                    holder.title.setEnabled(false);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A tap records the index and label in the fragment fields and redraws the grid, which
            // moves the highlight to this cell.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected_position = position;
                    time_selected = periodData.get(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Matches every day and applies the Other_Day text style as the base look.
     */
    public class OtherDayDecorator implements DayViewDecorator {
        private Context context;
        private CalendarDay date;

        public OtherDayDecorator(Context context) {
            this.context = context;
            this.date = date;
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new TextAppearanceSpan(context, R.style.Other_Day));
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return true;
        }
    }

    /**
     * Matches only the stored day through CalendarDay.equals and applies the Day_Select text
     * style.
     */
    public class SelectDecorator implements DayViewDecorator {
        private Context context;
        private CalendarDay date;

        public SelectDecorator(Context context, CalendarDay date) {
            this.context = context;
            this.date = date;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return date.equals(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new TextAppearanceSpan(context, R.style.Day_Select));
        }
    }

    /**
     * Greys out and disables days outside the reservable window. The window is recomputed from the
     * clock on every check, so it follows the current time.
     */
    public class PreviousDayDecorator implements DayViewDecorator {
        private Context context;
        private CalendarDay date;

        public PreviousDayDecorator(Context context) {
            this.context = context;
            this.date = date;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            Date tomorrow, nextMonth;
            Calendar c = Calendar.getInstance();
            tomorrow = c.getTime();
            // In on-site mode the reference moment moves three days ahead, and days before or
            // after it are disabled. In other modes, days before now or after now plus 14 days are
            // disabled.
            if (MainActivity.reserveType.equals("on-site")){
                c.add(Calendar.DATE, 3);
                tomorrow = c.getTime();
            }
            Calendar c1 = Calendar.getInstance();
            c1.add(Calendar.DATE, 14);
            nextMonth = c1.getTime();
            if (MainActivity.reserveType.equals("on-site")) {
                return day.getDate().before(tomorrow) || day.getDate().after(tomorrow);
            }else{
                return day.getDate().before(tomorrow) || day.getDate().after(nextMonth);
            }

        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new TextAppearanceSpan(context, R.style.Previous_Day));
            // Disabling stops the user from selecting these days, so the date listener never fires
            // for them.
            view.setDaysDisabled(true);
        }
    }

    /**
     * Marks today with a yellow circle and disables it.
     */
    public class TodayDecorator implements DayViewDecorator {
        private Context context;

        public TodayDecorator(Context context) {
            this.context = context;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            Date today = Calendar.getInstance().getTime();
            // The first ten characters of Date.toString() hold the weekday, month and day-of-month
            // fields, so equal prefixes mean the same calendar day within a year.
            return day.getDate().toString().substring(0, 10).equals(today.toString().substring(0, 10));
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new TextAppearanceSpan(context, R.style.Day));
            view.setDaysDisabled(true);
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.solid_circle_yellow));
        }
    }

    /**
     * Marks days that the opening-hours data flags as closed with a pink circle and disables them.
     */
    public class CloseDayDecorator implements DayViewDecorator {
        private Context context;

        public CloseDayDecorator(Context context) {
            this.context = context;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            if(mOpeningHours!=null) {
                for (OpeningHours openingHours : mOpeningHours) {
                    // A closed entry has openStatus "N". Its date is compared by the part before
                    // the first space against the day formatted as "yyyy/MM/dd", so the server's
                    // dates must use that slash format. The whole array is scanned for every day
                    // drawn.
                    if (openingHours.getOpenStatus().equals("N") && openingHours.getDate().split(" ")[0].equals(dateFormat.format(day.getDate()))) {
                        return true;
                    }
                }
                return false;
            }else{
                return false;
            }
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new TextAppearanceSpan(context, R.style.Day_Select));
            view.setDaysDisabled(true);
            // Reuses the Day_Select text style but adds a pink background and disables the day so
            // it cannot be chosen.
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.solid_circle_pink));
        }
    }
}
