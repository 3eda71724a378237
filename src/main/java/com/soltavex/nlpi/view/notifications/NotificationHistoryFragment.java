/*
 * Lists beacon and geo-fence notification history together in one RecyclerView. getHistories
 * rebuilds entries from BeaconDataManager and GeoFenceManager as NotificationHistory objects,
 * sorts them by last push time and feeds them to the adapter. Tapping a row opens the matching
 * detail page, and long-pressing offers deletion from the relevant store. Each deletion posts
 * event 27 on the default EventBus, which this fragment receives itself and uses to reload the
 * list from storage. Delete-all clears both stores and empties the list directly, without posting
 * an event.
 */
package com.soltavex.nlpi.view.notifications;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.BeaconDataManager;
import com.soltavex.nlpi.manager.GeoFenceManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.beacon.BeaconInfo;
import com.soltavex.nlpi.module.beacon.BeaconPushContent;
import com.soltavex.nlpi.module.geo_fence.GeoFenceTrigger;
import com.soltavex.nlpi.module.notification.NotificationHistory;
import com.soltavex.nlpi.module.notification.NotificationType;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.PreferencesTools;
import com.soltavex.nlpi.view.CircleNetworkImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationHistoryFragment extends Fragment {
    public static final String TAG = "fragment_tag_notification_history";

    private EventBus mEventBus;

    /**
     * Created in onCreateView, so it is still null before the first view; that is why the event
     * handler checks it.
     */
    private NotificationHistoryAdapter mAdapter;

    public static NotificationHistoryFragment newInstance() {
        NotificationHistoryFragment fragment = new NotificationHistoryFragment();
        return fragment;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent omniEvent) {
        switch (omniEvent.getType()) {

            // Event 27 is posted by the row delete action below. The list is rebuilt from both
            // stores rather than losing a single row, so it always mirrors what is stored.
            case 27:
                if (mAdapter != null)
                    mAdapter.updateAdapter(getHistories());
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        mEventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification_history, container, false);

        getGeoFenceHistoryData();
        List<NotificationHistory> notificationHistories = getHistories();
        RecyclerView recyclerView;

        recyclerView = rootView.findViewById(R.id.fragment_notification_history_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter keeps a reference to this list; later updates swap in a whole new list.
        mAdapter = new NotificationHistoryAdapter(notificationHistories);
        recyclerView.setAdapter(mAdapter);

        rootView.findViewById(R.id.fragment_notification_history_tv_delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both stores, then gives the adapter an empty list instead of reloading;
                // no event is posted, so other subscribers are not told.
                GeoFenceManager.getInstance().removeAllGeoFenceData(getActivity());
                BeaconDataManager.getInstance().removeAllBeaconData(getActivity());

                List<NotificationHistory> notificationHistories = new ArrayList<>();
                mAdapter.updateAdapter(notificationHistories);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notification preference is stored as a Boolean and reads back as null if it was
        // never saved.
        Boolean isNotificationOn = PreferencesTools.getInstance().getProperty(getContext(), getString(R.string
                .preference_key_activity_notification), Boolean.class);
        // On the first visit, notifications are treated as on and that default is saved, so the
        // warning does not show until the user turns them off.
        if (isNotificationOn == null) {
            isNotificationOn = true;
            PreferencesTools.getInstance().saveProperty(getContext(), getString(R.string
                    .preference_key_activity_notification), isNotificationOn);
        }
        //沒開啟通知時顯示訊息
        if (!isNotificationOn) {
            DialogTools.getInstance().createErrorMessageDialog(
                    getActivity(),
                    R.string.dialog_title_text_note,
                    getString(R.string.notification_history_page_dialog_message_notification_not_on)).show();
        }
    }

    /**
     * Beacon entries come first, and geo-fence entries are appended to the same list before it is
     * reordered.
     */
    private List<NotificationHistory> getHistories() {
        //Get BeaconPushHistories and GeoFenceHistories
        List<NotificationHistory> notificationHistories = getBeaconHistoryData();
        notificationHistories.addAll(getGeoFenceHistoryData());

        //Sort notificationHistories
        Collections.sort(notificationHistories, new Comparator<NotificationHistory>() {
            @Override
            public int compare(NotificationHistory left, NotificationHistory right) {
                // Comparing right to left sorts newest first, and the reverse below then gives
                // oldest first. Example: pushes at 100, 300 and 200 sort to 300, 200, 100 and
                // reverse to 100, 200, 300.
                return right.getLastPushInMillis().compareTo(left.getLastPushInMillis());
            }
        });
        Collections.reverse(notificationHistories);

        return notificationHistories;
    }

    /**
     * Builds one history entry for each push content of each stored beacon, combining the beacon's
     * id, read flag, major, minor and last push time with the content's own fields.
     */
    private List<NotificationHistory> getBeaconHistoryData() {

        Map<String, BeaconInfo> map = BeaconDataManager.getInstance().getAllBeaconData(getActivity());
        // Logs the stored keys, which the matching loops below search for substrings.
        Log.e("NLPI_LOG", "map" + map.keySet().toString());

        List<NotificationHistory> beaconPushHistories = new ArrayList<>();
        int i = 0;
        for (BeaconInfo bi : map.values()) {

            // i holds the id of the previous beacon, so an entry with the same id as the one just
            // handled is skipped; only consecutive repeats in the map's iteration order are
            // caught.
            if (bi.getId() == i) continue;

            i = bi.getId();
            // Beacons whose push contents are null or empty produce no entries.
            if (bi.getBeaconPushContents() == null) continue;
            if (bi.getBeaconPushContents().length == 0) continue;

            NotificationHistory notificationHistory = null;
            // infoIndex counts up with the loop, so it always points at the same array element as
            // content.
            int infoIndex = 0;
            for (BeaconPushContent content : bi.getBeaconPushContents()) {
                for (String key : map.keySet()) {
                    if (key.contains(bi.getMajor() + "," + bi.getMinor())) {
                        if (key.contains("," + content.getPushId())) {
                            break;
                        }
                    }
                }
                Log.e("NLPI_LOG", "content" + content.getPushId());

                Log.e("NLPI_LOG", "infoIndex" + infoIndex);

                // The id is the beacon id as a string, so every entry built from one beacon shares
                // it.
                notificationHistory = new NotificationHistory.Builder()
                        .setId(i + "")
                        .setTitle(bi.getBeaconPushContents()[infoIndex].getTitle())
                        .setDesc(bi.getBeaconPushContents()[infoIndex].getDesc())
                        .setImageUrl(bi.getBeaconPushContents()[infoIndex].getImageUrl())
                        .setType(NotificationType.BEACON)
                        .setLastPushInMillis(bi.getLastPushTimeInMillis())
                        .setUnread(bi.isUnread())
                        .setMajor(bi.getMajor())
                        .setMinor(bi.getMinor())
                        .setIsPoi(bi.getBeaconPushContents()[infoIndex].getIsPoi())
                        .setPoiId(bi.getBeaconPushContents()[infoIndex].getPoiId())
                        .setPushId(bi.getBeaconPushContents()[infoIndex].getPushId())
                        .setIsBookExh(bi.getBeaconPushContents()[infoIndex].getIsBookExh())
                        .setBeId(bi.getBeaconPushContents()[infoIndex].getBeId())
                        .setBeTitle(bi.getBeaconPushContents()[infoIndex].getBeTitle())
                        .build();

                // The entry is added once for each stored key that ends with a comma followed by
                // this push id; a content whose push id ends no key is left out of the list.
                for (String key : map.keySet()) {
                    if (key.endsWith("," + content.getPushId())) {
                        beaconPushHistories.add(notificationHistory);
                    }
                }

                infoIndex++;
            }
        }
        return beaconPushHistories;
    }

    /**
     * Maps every stored geo-fence trigger to a history entry without filtering; the info key is
     * kept so later read and delete calls can find the stored record.
     */
    private List<NotificationHistory> getGeoFenceHistoryData() {
        Map<String, GeoFenceTrigger> map = GeoFenceManager.getInstance().getAllGeoFenceInfo(getActivity());

        List<NotificationHistory> geoFencePushHistories = new ArrayList<>();
        NotificationHistory notificationHistory;
        for (GeoFenceTrigger gt : map.values()) {

            notificationHistory = new NotificationHistory.Builder()
                    .setId(gt.getId() + "")
                    .setTitle(gt.getTitle())
                    .setDesc(gt.getDesc())
                    .setImageUrl(gt.getImageUrl())
                    .setType(NotificationType.GEO_FENCE)
                    .setLastPushInMillis(gt.getLastPushTimeInMillis())
                    .setUnread(gt.isUnread())
                    .setGeoFenceInfoKey(gt.getInfoKey())
                    .setIsPoi(gt.getIsPoi())
                    .setPoiId(gt.getPoiId())
                    .build();

            geoFencePushHistories.add(notificationHistory);
        }
        return geoFencePushHistories;
    }

    /**
     * Adds the page to the main activity container through AnimationFragmentManager, passing on
     * the tag given by the caller.
     */
    private void openFragmentPage(Fragment openPage, String oldPageTag) {
        AnimationFragmentManager.getInstance()
                .addFragmentPage(getActivity(), R.id.activity_main_fl, openPage, oldPageTag);
    }

    class NotificationHistoryAdapter extends RecyclerView.Adapter<NotificationHistoryAdapter.NotificationHistoryViewHolder> {
        private List<NotificationHistory> mDataList;

        public NotificationHistoryAdapter(List<NotificationHistory> pDataList) {
            mDataList = pDataList;
        }

        /**
         * Replaces the list reference and redraws every row; the caller's list is used as it is.
         */
        public void updateAdapter(List<NotificationHistory> pDataList) {
            Log.e("NLPI_LOG", "updateAdapter ");
            mDataList = pDataList;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        @Override
        public NotificationHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Rows use a generic layout with a red dot on the left and an arrow, and the arrow is
            // hidden in onBindViewHolder.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_with_left_red_point, viewGroup, false);
            return new NotificationHistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final NotificationHistoryViewHolder holder, int i) {
            final NotificationHistory history = mDataList.get(i);

            holder.arrowIV.setVisibility(View.GONE);
            // The dot shows only for unread entries; INVISIBLE rather than GONE keeps the dot's
            // space in the row.
            holder.noticeIV.setVisibility(history.isUnread() ? View.VISIBLE : View.INVISIBLE);

            NetworkManager.getInstance().setNetworkImage(getActivity(),
                    holder.iconCNIV,
                    history.getImageUrl(),
                    R.mipmap.nlpi_logo);

            holder.titleTV.setText(history.getTitle());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This changes only the row's view; this handler does not change the stored
                    // read flag, so a reload shows whatever is in storage.
                    holder.noticeIV.setVisibility(View.INVISIBLE);
                    // The type picks the detail page: beacon entries open
                    // BeaconNotificationInfoFragment, and every other entry opens the geo-fence
                    // page through its history overload.
                    if (history.getType() == NotificationType.BEACON) {
                        openFragmentPage(BeaconNotificationInfoFragment.newInstance(getActivity().getSupportFragmentManager(), history),
                                "fragment_tag_beacon_push_info_fragment");
                    } else {
                        openFragmentPage(GeoFenceNotificationInfoFragment.newInstance(getActivity().getSupportFragmentManager(), history),
                                GeoFenceNotificationInfoFragment.TAG);
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The menu layout is inflated without a parent because the dialog supplies its
                    // container through setView.
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.item_notification_history_menu, null, false);
                    final AlertDialog dialog = new AlertDialog.Builder(getContext())
                            .setView(view)
                            .create();
                    dialog.show();

                    view.findViewById(R.id.item_notification_history_menu_tv_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // Geo-fence records are removed by info key, and beacon records by
                            // major, minor and push id.
                            if (history.getType() == NotificationType.GEO_FENCE) {
                                GeoFenceManager.getInstance().removeGeoFenceData(getActivity(), history.getGeoFenceInfoKey());
                            } else {
                                BeaconDataManager.getInstance().removeBeaconData(getActivity(),
                                        history.getMajor(),
                                        history.getMinor(),
                                        history.getPushId());
                            }

                            // Posting the event, instead of updating the adapter directly, lets
                            // onEvent reload the list from both stores after the removal.
                            EventBus.getDefault().post(new OmniEvent(27, ""));

                        }
                    });
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });

        }

        /**
         * Caches the four row views, looked up once per inflated row, so binding does no
         * findViewById calls.
         */
        class NotificationHistoryViewHolder extends RecyclerView.ViewHolder {
            protected ImageView noticeIV;
            protected CircleNetworkImageView iconCNIV;
            protected TextView titleTV;
            protected ImageView arrowIV;

            public NotificationHistoryViewHolder(View itemView) {
                super(itemView);

                noticeIV = itemView.findViewById(R.id.item_with_left_red_point_iv_notice);
                iconCNIV = itemView.findViewById(R.id.item_with_left_red_point_cniv);
                titleTV = itemView.findViewById(R.id.item_with_left_red_point_tv_title);
                arrowIV = itemView.findViewById(R.id.item_with_left_red_point_iv_arrow);
            }
        }
    }
}
