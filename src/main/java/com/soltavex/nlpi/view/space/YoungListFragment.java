/*
 * Shows the devices of one room as a card list and sends control commands for them. The room data
 * is fetched in onCreate through makeReq, whose success callback keeps the device array, loads the
 * room picture and hands off to createDeviceList. createDeviceList filters and orders the devices
 * and binds them to ListAdapter. Tapping a card stores its position in the shared selectPos field,
 * and a card's controls only react while their row is the selected one. A control tap calls
 * setDeviceController, which chains two controller requests and then calls makeReq(false) to
 * refresh the list.
 */
package com.soltavex.nlpi.view.space;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.module.space.DeviceAutoResponse;
import com.soltavex.nlpi.module.space.IOT;
import com.soltavex.nlpi.module.space.RoomDeviceListData;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;

import java.util.ArrayList;
import java.util.Collections;

public class YoungListFragment extends Fragment {
    public static final String TAG = "fragment_tag_young_list";
    private ListAdapter listAdapter;
    private RecyclerView recyclerView;
    /**
     * Raw device array from the first room in the last list response; createDeviceList rebuilds it
     * into the filtered, sorted adapter list.
     */
    private IOT[] mRoomDeviceListData;
    /**
     * Adapter position of the selected card; -1 means none, so every control button is ignored
     * until a card has been tapped.
     */
    private int selectPos = -1;
    /**
     * Large picture area: it receives the room image on the first load and a device image whenever
     * a card is tapped.
     */
    private ImageView pic;
    /**
     * Room value passed as the first identifier in both controller requests.
     */
    private String room = "88";

    public YoungListFragment() {
    }

    public static YoungListFragment newInstance() {
        return new YoungListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before onCreateView runs, yet its success path writes to pic and
        // recyclerView, so it depends on the response arriving after the view has been created.
        makeReq(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_young_list, null, false);
        view.findViewById(R.id.fragment_young_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only pops the fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        pic = (ImageView) view.findViewById(R.id.pic);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter contents
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        return view;
    }

    /**
     * Builds the adapter list: keeps only devices whose enabled flag is exactly "Y", orders them
     * by address and then by no1, and with isNew true creates and attaches a new ListAdapter,
     * otherwise hands the list to the current one, before notifying it.
     */
    private void createDeviceList(boolean isNew) {
        ArrayList<IOT> deviceList = new ArrayList<>();
        for (IOT iot : mRoomDeviceListData) {
            if (iot.getEnabled().equals("Y")) {
                deviceList.add(iot);
            }
        }

        // sort by addr
        for (int i = 0; i < deviceList.size() - 1; i++) {
            for (int j = 1; j < deviceList.size(); j++) {
                // Adjacent-swap passes, one fewer than the list size, are enough to move every
                // item into ascending numeric address order. Addresses are parsed as ints, so each
                // must be a numeric string or parseInt throws NumberFormatException. Example:
                // addresses 3,1,2 become 1,2,3.
                if (Integer.parseInt(deviceList.get(j).getAddr()) < Integer.parseInt(deviceList.get(j - 1).getAddr()))
                    Collections.swap(deviceList, j, j - 1);
            }
        }

        // within the same addr, sort by no1
        for (int i = 0; i < deviceList.size() - 1; i++) {
            for (int j = 1; j < deviceList.size(); j++) {
                // This second round only swaps neighbours that share an address, so the address
                // order from above is kept while no1 orders items inside each address group.
                // Example with (addr,no1): (2,5),(2,1),(1,9) becomes (1,9),(2,5),(2,1) after the
                // first round and (1,9),(2,1),(2,5) after this one.
                if (Integer.parseInt(deviceList.get(j).getAddr()) == Integer.parseInt(deviceList.get(j - 1).getAddr())) {
                    if (Integer.parseInt(deviceList.get(j).getNo1()) < Integer.parseInt(deviceList.get(j - 1).getNo1())) {
                        Collections.swap(deviceList, j, j - 1);
                    }
                }
            }
        }
        if (isNew) {
            listAdapter = new ListAdapter(deviceList);
            recyclerView.setAdapter(listAdapter);
        } else {
            listAdapter.list = deviceList;
        }
        // The notify always runs, so the attached adapter re-binds every visible row.
        listAdapter.notifyDataSetChanged();
    }


    /**
     * Sends a device command as two requests in sequence. The first passes room, addr and "1".
     * Only when it succeeds does the second pass room, no and the url argument, which callers set
     * to "1" or "0".
     */
    private void setDeviceController(String addr, String no, String url) {
        NLPIApi.getInstance().getRoomDeviceController(getActivity(), room, addr, "1", new NetworkManager.NetworkManagerListener<DeviceAutoResponse>() {
            @Override
            public void onSucceed(DeviceAutoResponse response) {
                // Nested inside the first success callback, so the second request is never sent
                // before the first has completed.
                NLPIApi.getInstance().getRoomDeviceController(getActivity(), room, no, url, new NetworkManager.NetworkManagerListener<DeviceAutoResponse>() {
                    @Override
                    public void onSucceed(DeviceAutoResponse response) {
                        // Refetches the room list without reloading the room picture, so the cards
                        // reflect the device state the server reports.
                        makeReq(false);
                    }

                    // A failure in either step shows the unstable-network error, and the list is
                    // refetched so the cards show the server's state again.
                    @Override
                    public void onFail(String errorMsg, boolean canRetry) {
                        if (getActivity() == null) {
                            return;
                        }
                        DialogTools.getInstance().showErrorMessage(getActivity()
                                , R.string.error_dialog_title_text_normal
                                , R.string.error_dialog_message_text_unstable_network
                        );
                        makeReq(false);
                    }
                });
            }

            @Override
            public void onFail(String errorMsg, boolean canRetry) {
                if (getActivity() == null) {
                    return;
                }
                DialogTools.getInstance().showErrorMessage(getActivity()
                        , R.string.error_dialog_title_text_normal
                        , R.string.error_dialog_message_text_unstable_network
                );
                makeReq(false);
            }
        });
    }

    /**
     * Fetches the room device list; isNew true marks the first load, which also loads the room
     * picture and builds a new adapter.
     */
    private void makeReq(boolean isNew) {
        NLPIApi.getInstance().getRoomDeviceList(getActivity(), new NetworkManager.NetworkManagerListener<RoomDeviceListData[]>() {
            @Override
            public void onSucceed(RoomDeviceListData[] response) {
                if (getActivity() == null) {
                    return;
                }
                // Only the first room in the response is read; an empty response array would make
                // this index throw.
                mRoomDeviceListData = response[0].getIot();
                // The picture is loaded only on the first load, so a refresh after a command keeps
                // whatever device image the user last selected.
                if (isNew)
                    Glide.with(requireActivity())
                            .load(NetworkManager.getBaseUrl() + response[0].getImage())
                            .into(pic);
                createDeviceList(isNew);
                // Closes the progress dialog after the list is bound.
                DialogTools.getInstance().dismissProgress(getActivity());
            }

            @Override
            public void onFail(String errorMsg, boolean canRetry) {
                if (getActivity() == null) {
                    return;
                }
                // A failed fetch while the page is open shows a generic unstable-network error
                // dialog and leaves the current list as it was.
                DialogTools.getInstance().showErrorMessage(getActivity()
                        , R.string.error_dialog_title_text_normal
                        , R.string.error_dialog_message_text_unstable_network
                );
            }
        });
    }

    /**
     * Binds each IOT entry to a card whose visible controls depend on the entry's type. As an
     * inner class it reads and writes the fragment's selectPos and pic.
     */
    class ListAdapter extends RecyclerView.Adapter<ListAdapter.mViewHolder> {

        private ArrayList<IOT> list;

        public ListAdapter(ArrayList<IOT> list) {
            this.list = list;
        }

        @Override
        public mViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_list_card_view, parent, false);
            mViewHolder viewHolder = new mViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull mViewHolder holder, int position) {

            holder.title.setText(list.get(position).getDevice());
            // Tapping a card selects it: selectPos changes and the device image replaces the
            // picture. A full refresh then re-binds every row, so the old highlight clears and the
            // new one appears.
            holder.itemView.setOnClickListener(view -> {

                list.get(0).setState(0);
                selectPos = position;
                Glide.with(requireActivity())
                        .load(NetworkManager.getBaseUrl() + list.get(position).getImage())
                        .into(pic);
                notifyDataSetChanged();
            });

            // Every control first checks selectPos against this row's position, so buttons on
            // unselected cards do nothing. The captured position stays current because each change
            // calls notifyDataSetChanged, which re-binds the rows.
            holder.power.setOnClickListener(view -> {
                if (selectPos == position) {
                    setDeviceController(list.get(position).getAddr(), list.get(position).getNo1(), "1");
                    // Local state is set straight away so the icon changes at once, before the
                    // chained requests finish and makeReq refreshes.
                    list.get(position).setState(1);
                    notifyDataSetChanged();
                }
            });

            // Switch taps record both state and id_device_status. The status string drives the
            // switch image for most type "2" rows, while rows whose name selects the ic_projector
            // icon use state instead.
            holder.switchOn.setOnClickListener(view -> {
                if (selectPos == position) {
                    setDeviceController(list.get(position).getAddr(), list.get(position).getNo1(), "1");
                    list.get(position).setState(1);
                    list.get(position).setId_device_status("true");
                    notifyDataSetChanged();
                }
            });
            holder.switchOff.setOnClickListener(view -> {
                if (selectPos == position) {
                    // Off is the only control that sends "0" as the second request's value; its
                    // state 2 selects the off image for rows that use state.
                    setDeviceController(list.get(position).getAddr(), list.get(position).getNo1(), "0");
                    list.get(position).setState(2);
                    list.get(position).setId_device_status("false");
                    notifyDataSetChanged();
                }
            });

            // The three motion buttons send different device numbers: down sends no3, pause no2
            // and up no1. They set state 1, 2 and 3, which the type "3" branch below maps to one
            // lit button.
            holder.down.setOnClickListener(view -> {
                if (selectPos == position) {
                    setDeviceController(list.get(position).getAddr(), list.get(position).getNo3(), "1");
                    list.get(position).setState(1);
                    notifyDataSetChanged();
                }
            });
            holder.pause.setOnClickListener(view -> {
                if (selectPos == position) {
                    setDeviceController(list.get(position).getAddr(), list.get(position).getNo2(), "1");
                    list.get(position).setState(2);
                    notifyDataSetChanged();
                }
            });
            holder.up.setOnClickListener(view -> {
                if (selectPos == position) {
                    setDeviceController(list.get(position).getAddr(), list.get(position).getNo1(), "1");
                    list.get(position).setState(3);
                    notifyDataSetChanged();
                }
            });

            // The icon is picked by the first fixed text fragment the device name contains,
            // checked in this order, so a name matching several fragments gets the earliest one; a
            // name matching none sets no icon here.
            if (list.get(position).getDevice().contains("\u9396") || list.get(position).getDevice().contains("\u9580"))
                holder.img.setImageResource(R.mipmap.ic_door_lock);
            else if (list.get(position).getDevice().contains("\u71c8"))
                holder.img.setImageResource(R.mipmap.ic_light);
            else if (list.get(position).getDevice().contains("\u73bb\u7483"))
                holder.img.setImageResource(R.mipmap.ic_window);
            else if (list.get(position).getDevice().contains("\u7a97\u7c3e"))
                holder.img.setImageResource(R.mipmap.ic_curtain);
            else if (list.get(position).getDevice().contains("\u6295\u5f71\u6a5f"))
                holder.img.setImageResource(R.mipmap.ic_projector);
            else if (list.get(position).getDevice().contains("\u6295\u5f71\u5e55"))
                holder.img.setImageResource(R.mipmap.ic_projection_screen);
            else if (list.get(position).getDevice().contains("\u7a7a\u8abf"))
                holder.img.setImageResource(R.mipmap.ic_air_on);

            // Type chooses which control group is visible: "1" shows the single power button, "2"
            // the on/off switch, and "3" the down, pause and up buttons; the other groups are
            // hidden.
            switch (list.get(position).getType()) {
                case "1":
                    holder.power.setVisibility(View.VISIBLE);
                    holder.switchLayout.setVisibility(View.GONE);
                    holder.upDownLayout.setVisibility(View.GONE);

                    // State 0 shows the off image and 1 the on image; other values leave the image
                    // unchanged.
                    if (list.get(position).getState() == 0)
                        holder.power.setImageResource(R.mipmap.power_off);
                    else if (list.get(position).getState() == 1)
                        holder.power.setImageResource(R.mipmap.power_on);
                    break;
                case "2":
                    holder.power.setVisibility(View.GONE);
                    holder.switchLayout.setVisibility(View.VISIBLE);
                    holder.upDownLayout.setVisibility(View.GONE);

                    // The status is compared with the string "true", so any other value, including
                    // "false", shows the off image.
                    if (list.get(position).getId_device_status().equals("true")) {
                        holder.switchBg.setImageResource(R.mipmap.switch_on);
                    } else
                        holder.switchBg.setImageResource(R.mipmap.switch_off);


                    // For names containing the same fragment that selected the ic_projector icon,
                    // state overrides the status image: 0 normal, 1 on, 2 off.
                    if (list.get(position).getDevice().contains("\u6295\u5f71\u6a5f")) {
                        if (list.get(position).getState() == 0) {
                            holder.switchBg.setImageResource(R.mipmap.switch_normal);
                        } else if (list.get(position).getState() == 1) {
                            holder.switchBg.setImageResource(R.mipmap.switch_on);
                        } else if (list.get(position).getState() == 2) {
                            holder.switchBg.setImageResource(R.mipmap.switch_off);
                        }

                    }

                    break;
                case "3":
                    holder.power.setVisibility(View.GONE);
                    holder.switchLayout.setVisibility(View.GONE);
                    holder.upDownLayout.setVisibility(View.VISIBLE);

                    // Example: after pause, state is 2, so only pause shows its on image while
                    // down and up show off.
                    if (list.get(position).getState() == 0) {
                        holder.down.setImageResource(R.mipmap.ic_down_off);
                        holder.pause.setImageResource(R.mipmap.ic_pause_off);
                        holder.up.setImageResource(R.mipmap.ic_up_off);
                    } else if (list.get(position).getState() == 1) {
                        holder.down.setImageResource(R.mipmap.ic_down_on);
                        holder.pause.setImageResource(R.mipmap.ic_pause_off);
                        holder.up.setImageResource(R.mipmap.ic_up_off);
                    } else if (list.get(position).getState() == 2) {
                        holder.down.setImageResource(R.mipmap.ic_down_off);
                        holder.pause.setImageResource(R.mipmap.ic_pause_on);
                        holder.up.setImageResource(R.mipmap.ic_up_off);
                    } else if (list.get(position).getState() == 3) {
                        holder.down.setImageResource(R.mipmap.ic_down_off);
                        holder.pause.setImageResource(R.mipmap.ic_pause_off);
                        holder.up.setImageResource(R.mipmap.ic_up_on);
                    }
                    break;
            }


            // The selected card gets the blue background and title colours. All others are reset
            // to white and black, which matters because recycled holders keep the colours of the
            // row they showed before.
            if (selectPos == position) {
                holder.cardView.setCardBackgroundColor(getResources().getColor(R.color.blue_ae));
                holder.title.setTextColor(getResources().getColor(R.color.blue_59));
            } else {
                holder.cardView.setCardBackgroundColor(getResources().getColor(android.R.color.white));
                holder.title.setTextColor(getResources().getColor(android.R.color.black));

            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Holds the views of one card, looked up once when the holder is created so that binding
         * does not search the layout again.
         */
        public class mViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public ImageView img;
            public ImageView power, up, pause, down, switchBg, switchOn, switchOff;
            public CardView cardView;
            public FrameLayout switchLayout;
            public LinearLayout upDownLayout;

            public mViewHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                img = itemView.findViewById(R.id.img);
                cardView = itemView.findViewById(R.id.card_view);
                power = itemView.findViewById(R.id.power);
                switchLayout = itemView.findViewById(R.id.switch_layout);
                upDownLayout = itemView.findViewById(R.id.up_down_layout);
                switchBg = itemView.findViewById(R.id.switch_bg);
                switchOn = itemView.findViewById(R.id.switch_on);
                switchOff = itemView.findViewById(R.id.switch_off);
                up = itemView.findViewById(R.id.up);
                pause = itemView.findViewById(R.id.pause);
                down = itemView.findViewById(R.id.down);
            }
        }
    }
}
