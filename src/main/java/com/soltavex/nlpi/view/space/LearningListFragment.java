/*
 * Shows the enabled devices of one room as a selectable card list and sends control commands for
 * the selected card. About a second after creation the room device list is fetched. Index 1 of the
 * response supplies the room picture and the devices, which createDeviceList filters, sorts and
 * hands to the inner adapter. Tapping a card selects it and shows its picture, and only the
 * selected card's controls react. Each control sends a two-step command through
 * setDeviceController, updates the local state at once and then refetches the list without
 * rebuilding the adapter. selectPos and the IOT objects are shared between the fragment and the
 * adapter.
 */
package com.soltavex.nlpi.view.space;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class LearningListFragment extends Fragment {
    public static final String TAG = "fragment_tag_learning_list";
    private RecyclerView recyclerView;
    private ListAdapter listAdapter;
    private ImageView pic;
    /**
     * Device array from the latest successful response; it is replaced on every fetch and read
     * only by createDeviceList.
     */
    private IOT[] mRoomDeviceListData;
    /**
     * Position of the selected card; -1 means none is selected, so no control button acts until a
     * card is tapped.
     */
    private int selectPos = -1;
    /**
     * Room value passed with every controller request; it is never changed here.
     */
    private String room = "66";

    public static LearningListFragment newInstance() {
        return new LearningListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Delays the first fetch by 1000 ms on this thread's looper. The response handler uses
        // recyclerView and pic, which exist only after onCreateView has run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                LearningListFragment.this.makeReq(true);
            }
        }, 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflating with no parent means the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_learning_list, null, false);

        view.findViewById(R.id.fragment_learning_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves this screen by popping the activity's back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        pic = view.findViewById(R.id.pic);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return view;
    }

    /**
     * Builds the sorted list of enabled devices from mRoomDeviceListData; a device counts as
     * enabled only when getEnabled is exactly "Y".
     */
    private void createDeviceList(boolean createAdapter){
        ArrayList<IOT> deviceList = new ArrayList<>();
        for (IOT iot:mRoomDeviceListData){
            if(iot.getEnabled().equals("Y"))deviceList.add(iot);
        }

        // sort by address
        for (int i = 0; i < deviceList.size() - 1; i++)
        {
            // Each pass swaps adjacent pairs into ascending numeric address order, and n-1 passes
            // suffice. Example: addresses 3,1,2 become 1,3,2 and then 1,2,3 within the first pass.
            // Comparing parsed integers puts 9 before 10, and a non-numeric address throws
            // NumberFormatException.
            for (int j = 1; j < deviceList.size(); j++)
            {
                if (Integer.parseInt(deviceList.get(j).getAddr()) < Integer.parseInt(deviceList.get(j - 1).getAddr()))
                    Collections.swap(deviceList, j, j - 1);
            }
        }

        // within the same address, sort by no1
        for (int i = 0; i < deviceList.size() - 1; i++)
        {
            // Swaps only neighbours that share an address, so the address order from the first
            // sort is kept while no1 orders each address group; for example (5,2),(5,1) becomes
            // (5,1),(5,2).
            for (int j = 1; j < deviceList.size(); j++)
            {
                if (Integer.parseInt(deviceList.get(j).getAddr()) == Integer.parseInt(deviceList.get((j - 1)).getAddr()) && Integer.parseInt(deviceList.get(j).getNo1()) < Integer.parseInt(deviceList.get(j - 1).getNo1()))
                    Collections.swap(deviceList, j, j - 1);
            }
        }

        // true installs a new adapter on the list. false hands the list to listAdapter, which must
        // already exist from an earlier true call, or this throws NullPointerException.
        if(createAdapter){
            listAdapter = new ListAdapter(deviceList);
            recyclerView.setAdapter(listAdapter);
        } else {
            listAdapter.list = deviceList;
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Sends a device command as two chained requests: first addr with value "1", then, only if
     * that succeeds, no with the given value. After the second request succeeds, the list is
     * refetched without rebuilding the adapter.
     */
    private void setDeviceController(String addr, String no, String value){
        NLPIApi.getInstance().getRoomDeviceController(getActivity(), room, addr, "1", new NetworkManager.NetworkManagerListener<DeviceAutoResponse>() {
            @Override
            public void onSucceed(DeviceAutoResponse obj) {
                NLPIApi.getInstance().getRoomDeviceController(getActivity(), room, no, value, new NetworkManager.NetworkManagerListener<DeviceAutoResponse>() {
                    @Override
                    public void onSucceed(DeviceAutoResponse obj) {
                        makeReq(false);
                    }

                    // A failure in either step ends the chain with the unstable-network error, and the
                    // list is refetched so the cards show the server's state again.
                    @Override
                    public void onFail(String msg, boolean needLogout) {
                        if (getActivity() == null) {
                            return;
                        }
                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal,
                                R.string.error_dialog_message_text_unstable_network);
                        makeReq(false);
                    }
                });
            }

            @Override
            public void onFail(String msg, boolean needLogout) {
                if (getActivity() == null) {
                    return;
                }
                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal,
                        R.string.error_dialog_message_text_unstable_network);
                makeReq(false);
            }
        });
    }
    /**
     * Fetches the room device list. flag true marks the first load, which also loads the room
     * picture and creates the adapter; false only rebuilds the data for the existing adapter.
     */
    private void makeReq(boolean flag) {
        NLPIApi.getInstance().getRoomDeviceList(getActivity(), new NetworkManager.NetworkManagerListener<RoomDeviceListData[]>() {
            @Override
            public void onSucceed(RoomDeviceListData[] obj) {
                if (getActivity() == null) {
                    return;
                }
                // Reads the second room of the response, so the array must hold at least two
                // entries.
                mRoomDeviceListData = obj[1].getIot();

                if (flag) Glide.with(requireActivity()).load(NetworkManager.getBaseUrl() + obj[1].getImage()).into(pic);
                createDeviceList(flag);

                // Success dismisses the progress dialog.
                DialogTools.getInstance().dismissProgress(getActivity());
            }

            @Override
            public void onFail(String msg, boolean needLogout) {
                if (getActivity() == null) {
                    return;
                }
                // Any failure while the page is open shows the unstable-network error dialog,
                // whatever msg and needLogout say.
                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal,
                        R.string.error_dialog_message_text_unstable_network);
            }
        });
    }

    /**
     * Binds IOT rows to cards that show an icon, a title and a control set chosen by device type,
     * and turns taps into commands for the selected card.
     */
    class ListAdapter extends RecyclerView.Adapter<ListAdapter.mViewHolder> {
        /**
         * Caches every control view of one card. Each card layout carries all three control sets;
         * binding shows one set and hides the others.
         */
        public class mViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public ImageView img, power, switchOn, switchOff, switchBg, up, pause, down;
            public CardView cardView;
            public FrameLayout switchLayout;
            public LinearLayout upDownLayout;

            public mViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.title);
                img = view.findViewById(R.id.img);
                cardView = view.findViewById(R.id.card_view);
                power = view.findViewById(R.id.power);
                switchLayout = view.findViewById(R.id.switch_layout);
                upDownLayout = view.findViewById(R.id.up_down_layout);
                switchBg = view.findViewById(R.id.switch_bg);
                switchOn = view.findViewById(R.id.switch_on);
                switchOff = view.findViewById(R.id.switch_off);
                up = view.findViewById(R.id.up);
                pause = view.findViewById(R.id.pause);
                down = view.findViewById(R.id.down);
            }
        }

        private ArrayList<IOT> list;

        public ListAdapter(ArrayList<IOT> mList) {
            // Keeps the caller's list reference, so changes to its IOT objects show on the next
            // notify.
            this.list = mList;
        }

        @Override
        public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.device_list_card_view, parent, false);

            return new mViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final mViewHolder holder, final int position) {
            holder.title.setText(list.get(position).getDevice());
            // Tapping a card selects it, shows its picture in pic and redraws every row so the
            // highlight moves.
            holder.itemView.setOnClickListener((view) -> {
                // Resets the first row's state to 0 whichever card is tapped.
                list.get(0).setState(0);

                selectPos = position;

                Glide.with(requireActivity()).load(NetworkManager.getBaseUrl() + list.get(position).getImage()).into(pic);

                notifyDataSetChanged();
            });
            // Control handlers compare selectPos with the position captured at bind time, so a
            // control works only on the selected card. Each one sends the command, sets the local
            // state at once and redraws before the refetch that follows a successful command.
            holder.power.setOnClickListener((view)->{
                if(selectPos == position){
                    setDeviceController(list.get(position).getAddr(), list.get(position).getNo1(), "1");

                    list.get(position).setState(1);

                    notifyDataSetChanged();
                }
            });
            // Switch drawing reads id_device_status; state is also set, to 1 for on and 2 for off.
            holder.switchOn.setOnClickListener((view)->{
                if(selectPos == position){
                    setDeviceController(list.get(position).getAddr(), list.get(position).getNo1(), "1");

                    list.get(position).setState(1);
                    list.get(position).setId_device_status("true");

                    notifyDataSetChanged();
                }
            });
            holder.switchOff.setOnClickListener((view)->{
                if(selectPos == position){
                    setDeviceController(list.get(position).getAddr(), list.get(position).getNo1(), "0");

                    list.get(position).setState(2);
                    list.get(position).setId_device_status("false");

                    notifyDataSetChanged();
                }
            });
            // For up/down devices the state records the lit button: down sends no3 and sets 1,
            // pause sends no2 and sets 2, up sends no1 and sets 3.
            holder.down.setOnClickListener((view)->{
                if(selectPos == position){
                    setDeviceController(list.get(position).getAddr(), list.get(position).getNo3(), "1");

                    list.get(position).setState(1);

                    notifyDataSetChanged();
                }
            });
            holder.pause.setOnClickListener((view)->{
                if(selectPos == position){
                    setDeviceController(list.get(position).getAddr(), list.get(position).getNo2(), "1");

                    list.get(position).setState(2);

                    notifyDataSetChanged();
                }
            });
            holder.up.setOnClickListener((view)->{
                if(selectPos == position){
                    setDeviceController(list.get(position).getAddr(), list.get(position).getNo1(), "1");

                    list.get(position).setState(3);

                    notifyDataSetChanged();
                }
            });

            // Picks the icon from keywords in the device name, and the first match wins. With no
            // match, img keeps whatever an earlier binding of this recycled holder set.
            if (list.get(position).getDevice().contains("鎖") || list.get(position).getDevice().contains("門")) {
                holder.img.setImageResource(R.mipmap.ic_door_lock);
            } else if (list.get(position).getDevice().contains("燈")) {
                holder.img.setImageResource(R.mipmap.ic_light);
            } else if (list.get(position).getDevice().contains("玻璃")) {
                holder.img.setImageResource(R.mipmap.ic_window);
            } else if (list.get(position).getDevice().contains("窗簾")) {
                holder.img.setImageResource(R.mipmap.ic_curtain);
            } else if (list.get(position).getDevice().contains("投影機")) {
                holder.img.setImageResource(R.mipmap.ic_projector);
            } else if (list.get(position).getDevice().contains("投影幕")) {
                holder.img.setImageResource(R.mipmap.ic_projection_screen);
            } else if (list.get(position).getDevice().contains("空調")) {
                holder.img.setImageResource(R.mipmap.ic_air_on);
            }

            // The type string chooses the control set: "1" is the power button, "2" the on/off
            // switch, "3" up/pause/down. Any other type leaves the visibilities as the recycled
            // holder had them.
            switch (list.get(position).getType()) {
                case "1":
                    holder.power.setVisibility(View.VISIBLE);
                    holder.switchLayout.setVisibility(View.GONE);
                    holder.upDownLayout.setVisibility(View.GONE);

                    // Only states 0 and 1 change the power icon; for example, state 1 shows
                    // power_on.
                    if (list.get(position).getState() == 0) {
                        holder.power.setImageResource(R.mipmap.power_off);
                    } else if (list.get(position).getState() == 1) {
                        holder.power.setImageResource(R.mipmap.power_on);
                    }
                    break;
                case "2":
                    holder.power.setVisibility(View.GONE);
                    holder.switchLayout.setVisibility(View.VISIBLE);
                    holder.upDownLayout.setVisibility(View.GONE);

                    // Drawn from id_device_status alone: "true" shows the switch on, anything else
                    // shows it off.
                    if (list.get(position).getId_device_status().equals("true")) {
                        holder.switchBg.setImageResource(R.mipmap.switch_on);
                    } else {
                        holder.switchBg.setImageResource(R.mipmap.switch_off);
                    }
                    break;
                case "3":
                    holder.power.setVisibility(View.GONE);
                    holder.switchLayout.setVisibility(View.GONE);
                    holder.upDownLayout.setVisibility(View.VISIBLE);

                    // States 0 to 3 light no button, down, pause or up respectively, matching the
                    // values set by the click handlers.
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

            // Both branches set colours explicitly because holders are reused; the selected card
            // gets the blue background and title colour.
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
    }
}
