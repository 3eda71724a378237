/*
 * Shows the seats (resource names) available for one booking slot and lets the user pick one
 * before continuing the reservation. newInstance packs the space title, time period, partner, type
 * and booking list into arguments, and onCreate reads them back. onCreateView then filters the
 * bookings into seat_table, which SeatAdapter renders in a grid. Tapping a cell records
 * selected_position and seat_selected in the fragment, and the confirm button reads them to fetch
 * room info and open either the add-people page or the confirm page. The back button pops this
 * fragment and the home button posts an OmniEvent with code 19.
 */
package com.soltavex.nlpi.view.space;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.space.CouncilBookings;
import com.soltavex.nlpi.module.space.ResourceBooking;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.MyGridView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ReserveSeatFragment extends Fragment {

    public static final String TAG = "fragment_tag_reserve_seat";

    /**
     * onCreate reads each value back under the same key that newInstance stored it with, so both
     * must stay in step.
     */
    private static final String ARG_KEY_SPACE_TITLE = "arg_key_space_title";
    private static final String ARG_KEY_TIME_PERIOD = "arg_key_time_period";
    private static final String ARG_KEY_PARTNER = "arg_key_partner";
    private static final String ARG_KEY_TYPE = "ARG_KEY_TYPE";
    private static final String ARG_KEY_RESOURCE_BOOKING = "ARG_KEY_RESOURCE_BOOKING";

    private TextView actionBarTitle;
    private MyGridView gridView;
    private SeatAdapter adapter;

    private String spaceTitle;
    private String timePeriod;
    private String partner;
    private String type;
    private ArrayList<ResourceBooking> resourceBookings;

    private View mView;
    private TextView title;
    private TextView hint;
    /**
     * Index of the tapped grid cell, -1 until the user taps one; the adapter reads it to pick the
     * highlight, and the confirm button uses it as an index into resourceBookings.
     */
    private int selected_position = -1;
    /**
     * Name of the tapped seat; the confirm button will not continue while this is empty.
     */
    private String seat_selected = "";
    /**
     * Names of resources whose bookings match the slot; SeatAdapter holds this same list object,
     * so the grid shows whatever is added here.
     */
    private ArrayList<String> seat_table = new ArrayList<>();
    private ArrayList<ResourceBooking> seat_resources = new ArrayList<>();

    /**
     * Values go into a Bundle so they survive fragment recreation; the booking list is stored with
     * putSerializable and cast back in onCreate.
     */
    public static ReserveSeatFragment newInstance(String spaceTitle, String timePeriod, String partner, String type, ArrayList<ResourceBooking> resourceBookings) {
        ReserveSeatFragment fragment = new ReserveSeatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_SPACE_TITLE, spaceTitle);
        args.putString(ARG_KEY_TIME_PERIOD, timePeriod);
        args.putString(ARG_KEY_PARTNER, partner);
        args.putString(ARG_KEY_TYPE, type);
        args.putSerializable(ARG_KEY_RESOURCE_BOOKING, resourceBookings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to have been built by newInstance; without arguments getArguments()
        // returns null and these reads throw.
        spaceTitle = getArguments().getString(ARG_KEY_SPACE_TITLE);
        timePeriod = getArguments().getString(ARG_KEY_TIME_PERIOD);
        partner = getArguments().getString(ARG_KEY_PARTNER);
        type = getArguments().getString(ARG_KEY_TYPE);
        resourceBookings = (ArrayList<ResourceBooking>) getArguments().getSerializable(ARG_KEY_RESOURCE_BOOKING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_reserve_seat, container, false);

        mView.findViewById(R.id.fragment_reserve_seat_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mView.findViewById(R.id.fragment_reserve_seat_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        actionBarTitle = mView.findViewById(R.id.fragment_reserve_seat_tv_action_bar_title);
        title = mView.findViewById(R.id.fragment_reserve_seat_tv);

        // On-site reservations replace the action-bar title and show only the space title; other
        // modes show the space title and the time period on two lines.
        if (MainActivity.reserveType.equals("on-site")) {
            actionBarTitle.setText(getString(R.string.fragment_register_title));
            title.setText(spaceTitle);
        } else {
            title.setText(spaceTitle + "\n" + timePeriod);
        }

        // type must not be null here; only the RAN type shows the extra hint text.
        if (type.equals("RAN")) {
            hint = mView.findViewById(R.id.fragment_reserve_seat_hint);
            hint.setText(R.string.reserve_seat_ran);
        }

        // A resource is listed once for each of its council bookings whose start date contains the
        // slot's time, so one name can appear more than once; resources whose status is not Y are
        // skipped.
        for (ResourceBooking item : resourceBookings) {
            if (item.getStatus().equals("Y")) {
                CouncilBookings[] list = item.getCouncilBookings();
                for (CouncilBookings element : list) {
                    // Takes characters 11 through 15 of timePeriod, so it must be at least 16
                    // characters long; if those positions hold 09:30, any booking start containing
                    // 09:30 matches.
                    if (element.getBookingStartDate().contains(timePeriod.substring(11, 16))) {
                        seat_table.add(item.getName());
                        seat_resources.add(item);
                    }
                }
            }
        }

        gridView = mView.findViewById(R.id.fragment_reserve_seat_gv);
        adapter = new SeatAdapter(getActivity(), seat_table);
        gridView.setAdapter(adapter);


        mView.findViewById(R.id.fragment_space_add_people_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is requested until a cell has been tapped; otherwise an error dialog is
                // shown instead.
                if (seat_selected.length() != 0) {

                    // The resource listed at selected_position supplies the rid, which
                    // is sent with the stored auth token to load room details.
                    NLPIApi.getInstance().getRoomInfo(requireActivity(), seat_resources.get(selected_position).getRid(), MainActivity.authToken, new NetworkManager.NetworkManagerListener<ResourceBooking>() {
                        @Override
                        public void onSucceed(ResourceBooking result) {
                            // A lower capacity limit above one leads to the add-people page with
                            // both limits passed as strings, e.g. a limit of 2 opens that page,
                            // while a limit of 1 goes straight to confirmation.
                            if (result.getCapacityLowerLimit() > 1) {
                                openFragmentPage(SpaceAddPeopleFragment.newInstance(String.valueOf(result.getCapacityLowerLimit()), String.valueOf(result.getCapacityUpperLimit()), timePeriod, spaceTitle, seat_selected, partner, type, seat_resources.get(selected_position).getRid(), ""), "fragment_tag_space_add_people");
                            } else {
                                openFragmentPage(ReserveConfirmFragment.newInstance(timePeriod, spaceTitle, seat_selected, partner, type, seat_resources.get(selected_position).getRid()), "fragment_tag_reserve_confirm");
                            }

                        }

                        @Override
                        public void onFail(String hint, boolean cancel) {

                        }
                    });
                } else {
                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.error_dialog_reserve_seat);
                }

            }
        });

        return mView;
    }

    /**
     * Adds the page into the main activity's container through AnimationFragmentManager.
     */
    private void openFragmentPage(Fragment fragment, String TAG) {
        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.activity_main_fl, fragment, TAG);
    }

    /**
     * Inner class, so it reads and writes the fragment's selection fields directly.
     */
    public class SeatAdapter extends BaseAdapter {

        private final ArrayList<String> periodData;
        private Context context;

        public SeatAdapter(Context context, ArrayList<String> periodData) {
            this.context = context;
            this.periodData = periodData;
        }

        @Override
        public int getCount() {
            return periodData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled cells are reused through ViewHolder tags, so findViewById runs only when a new
         * cell is inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {

                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_time_period, null);
                viewHolder.title = convertView.findViewById(R.id.item_time_period_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.title.setText(periodData.get(position));

            // Every cell is recolored on each bind, because a recycled view may still carry the
            // highlight from another position.
            if (selected_position == position) {
                viewHolder.title.setTextColor(getResources().getColor(android.R.color.white));
                viewHolder.title.setBackground(getResources().getDrawable(R.drawable.solid_round_rectangle_orange));
            } else {
                viewHolder.title.setTextColor(getResources().getColor(R.color.item_orange));
                viewHolder.title.setBackground(getResources().getDrawable(R.drawable.solid_round_rectangle_orange_ff));
            }

            viewHolder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updating the shared fields and calling notifyDataSetChanged redraws all
                    // cells, so only the newly tapped one stays highlighted.
                    selected_position = position;
                    seat_selected = periodData.get(position);
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

    }

    private class ViewHolder {
        private TextView title;
    }
}
