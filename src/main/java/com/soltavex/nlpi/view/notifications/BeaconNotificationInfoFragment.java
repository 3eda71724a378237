/*
 * Shows the detail page of a push notification. The notification either comes straight from a
 * beacon (BeaconInfo with BeaconPushContent) or is reopened from history (NotificationHistory),
 * depending on which argument key newInstance stored. From onCreate to onDestroy the fragment is
 * registered on the default EventBus. Type 22 or 23 events supply the Location kept in
 * mLastLocation. Opening an unread notification marks it read. Buttons enabled by "Y" flags open
 * navigation to a POI from that location, or a book fair found by matching beId.
 */
package com.soltavex.nlpi.view.notifications;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.model.LatLng;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.BeaconDataManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.SendAppLogData;
import com.soltavex.nlpi.module.beacon.BeaconInfo;
import com.soltavex.nlpi.module.beacon.BeaconPushContent;
import com.soltavex.nlpi.module.book_fairs.Fair;
import com.soltavex.nlpi.module.notification.NotificationHistory;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.book_fairs.BookFairsListFragment;
import com.soltavex.nlpi.view.navi.NaviFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A DialogFragment given STYLE_NO_FRAME and the app theme in onCreate, so it is laid out like an
 * ordinary full page rather than a floating dialog.
 */
public class BeaconNotificationInfoFragment extends DialogFragment {
    public static final String TAG = "fragment_tag_beacon_push_info_fragment";

    /**
     * If this key is present, onCreateView takes the beacon branch; the history key is read only
     * when it is absent.
     */
    private static final String KEY_BEACON_INFO = "key_beacon_info";
    private static final String KEY_BEACON_PUSH_CONTENT = "key_beacon_push_content";
    private static final String KEY_NOTIFICATION_HISTORY = "key_notification_history";
    /**
     * Holds the instance built by the most recent newInstance call of either kind; each call
     * overwrites it, and it is cleared when that instance is destroyed.
     */
    private static BeaconNotificationInfoFragment mBeaconPushInfoFragment;
    /**
     * Cached after the first inflation, so later onCreateView calls return the same view with its
     * listeners already set.
     */
    private View mView;

    private EventBus mEventBus;
    /**
     * Stays null until an event of type 22 or 23 arrives; while it is null, the guide buttons
     * ignore taps.
     */
    private Location mLastLocation;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent event) {
        // Types 22 and 23 are handled the same way, and every other type is ignored.
        switch (event.getType()) {
            case 22:
            case 23:
                // The cast expects these two event types to carry a Location; the guide click
                // listeners read the stored value only when tapped.
                mLastLocation = (Location) event.getObj();
                // 取消Loading dialog
                DialogTools.getInstance().dismissProgress(getContext());
                break;
        }
    }

    public static BeaconNotificationInfoFragment newInstance(FragmentManager fragmentManager, BeaconInfo beaconInfo, BeaconPushContent beaconPushContent) {
        mBeaconPushInfoFragment = new BeaconNotificationInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_BEACON_INFO, beaconInfo);
        bundle.putSerializable(KEY_BEACON_PUSH_CONTENT, beaconPushContent);
        mBeaconPushInfoFragment.setArguments(bundle);
        return mBeaconPushInfoFragment;
    }

    // 歷史訊息內頁
    public static BeaconNotificationInfoFragment newInstance(FragmentManager fragmentManager, NotificationHistory notificationHistory) {
        mBeaconPushInfoFragment = new BeaconNotificationInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_NOTIFICATION_HISTORY, notificationHistory);
        mBeaconPushInfoFragment.setArguments(bundle);
        return mBeaconPushInfoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here and unregistering in onDestroy keeps the subscription alive for the
        // whole fragment lifetime, including while the view is recreated.
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        mEventBus.register(this);

        // 設定Dialog的Theme，使其用一般的頁面功能
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);

        // Reports the opening of a notification page through sendAppLog; both callbacks are empty,
        // so the result never affects the page.
        NLPIApi.getInstance().sendAppLog(getActivity(), "app_notification_open", "", new NetworkManager.NetworkManagerListener<SendAppLogData[]>() {
            @Override
            public void onSucceed(SendAppLogData[] sendAppLogDataArray) {}
            @Override
            public void onFail(String errorJson, boolean isOffline) {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted on every resume, not only the first, with type 21 and an empty payload.
        mEventBus.post(new OmniEvent(21, ""));
    }

    @Override
    public void onDestroy() {
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
        if (mBeaconPushInfoFragment == this) {
            mBeaconPushInfoFragment = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // True only on the first call; the whole setup below, including reading the arguments and
        // marking the item read, runs once per instance.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_beacon_push_info, container, false);

            TextView tvPushGuide = mView.findViewById(R.id.button_push_guide);
            TextView tvPushBookExh = mView.findViewById(R.id.button_push_book_exh);
            String pushTitle;
            String pushDetail;
            String imgUrl;

            // Separates the two newInstance overloads; the beacon overload always stores
            // BeaconInfo and BeaconPushContent together, so both reads below go with this key.
            if (getArguments().containsKey(KEY_BEACON_INFO)) {
                // 有打到Beacon事件
                final BeaconInfo beaconInfo = (BeaconInfo) getArguments().getSerializable(KEY_BEACON_INFO);
                final BeaconPushContent beaconPushContent = (BeaconPushContent) getArguments().getSerializable(KEY_BEACON_PUSH_CONTENT);

                // Only unread items are passed to readBeaconData, identified by major, minor, the
                // beacon info id and the push id.
                if (beaconInfo.isUnread()) {
                    BeaconDataManager.getInstance().readBeaconData(getActivity(), beaconInfo.getMajor(), beaconInfo.getMinor(), beaconInfo.getId(), beaconPushContent.getPushId());
                }

                pushTitle = beaconPushContent.getTitle();
                pushDetail = beaconPushContent.getDesc();
                imgUrl = beaconPushContent.getImageUrl();

                // The guide button becomes visible only for "Y"; any other value leaves its layout
                // visibility and no listener.
                if (beaconPushContent.getIsPoi().equals("Y")) {
                    tvPushGuide.setVisibility(View.VISIBLE);
                    tvPushGuide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The field is read at tap time, so a tap before any location event
                            // does nothing, and the same button works once a location has arrived.
                            if (mLastLocation != null) {
                                // Replaces the content of R.id.container_notification_navi with
                                // navigation to the POI, starting from the last known position;
                                // "4" and false are passed through unchanged.
                                AnimationFragmentManager.getInstance().replaceFragmentPage(
                                        getActivity(),
                                        R.id.container_notification_navi,
                                        NaviFragment.newInstanceWithNotification(
                                                beaconPushContent.getPoiId(),
                                                "4",
                                                false,
                                                new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude())
                                        ),
                                        "fragment_tag_navi"
                                );
                            }
                        }
                    });
                }
                if (beaconPushContent.getIsBookExh().equals("Y")) {
                    // 打開書展資訊
                    tvPushBookExh.setVisibility(View.VISIBLE);
                    tvPushBookExh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 開啟BookEx市集頁面
                            NLPIApi.getInstance().getBookFairsData(getActivity(), new NetworkManager.NetworkManagerListener<Fair[]>() {
                                @Override
                                public void onSucceed(Fair[] fairsArray) {
                                    // For搜尋beId
                                    for (Fair fair : fairsArray) {
                                                if (fair.getBeId().equals(beaconPushContent.getBeId())) {
                                                    AnimationFragmentManager.getInstance().replaceFragmentPage(
                                                            getActivity(),
                                                            R.id.container_notification_navi,
                                                            BookFairsListFragment.newInstance(fair),
                                                            "fragment_tag_book_fairs_list"
                                                    );

                                                    break;
                                                }
                                            }

                                }

                                @Override
                                public void onFail(String message, boolean isOffline) {
                                    // On failure, the message from the request is shown in an
                                    // error dialog with the normal error title.
                                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, message);
                                }
                            });
                        }
                    });
                }

            } else {
                // 從歷史訊息跳轉過來
                final NotificationHistory notificationHistory = (NotificationHistory) getArguments().getSerializable(KEY_NOTIFICATION_HISTORY);

                // The history id is a string, so it is converted with Integer.valueOf to the int
                // id that readBeaconData takes in the beacon branch.
                if (notificationHistory.isUnread()) {
                    BeaconDataManager.getInstance().readBeaconData(getActivity(), notificationHistory.getMajor(), notificationHistory.getMinor(), Integer.valueOf(notificationHistory.getId()), notificationHistory.getPushId());
                }

                // Same fields as the beacon branch, so the shared view setup below works the same
                // for both sources.
                pushTitle = notificationHistory.getTitle();
                pushDetail = notificationHistory.getDesc();
                imgUrl = notificationHistory.getImageUrl();

                // Mirrors the beacon branch, but navigates to the POI id stored in the history
                // record.
                if (notificationHistory.getIsPoi().equals("Y")) {
                    tvPushGuide.setVisibility(View.VISIBLE);
                    tvPushGuide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mLastLocation != null) {
                                AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.container_notification_navi, NaviFragment.newInstanceWithNotification(notificationHistory.getPoiId(), "4", false, new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude())), "fragment_tag_navi");
                            }
                        }
                    });
                }
                if (notificationHistory.getIsBookExh().equals("Y")) {
                    tvPushBookExh.setVisibility(View.VISIBLE);
                    tvPushBookExh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 開啟BookEx市集頁面
                            NLPIApi.getInstance().getBookFairsData(getActivity(), new NetworkManager.NetworkManagerListener<Fair[]>() {
                                @Override
                                public void onSucceed(Fair[] fairsArray) {
                                    // For搜尋beId
                                    for (Fair fair : fairsArray) {
                                        // Matches against the history record's beId and opens only
                                        // the first fair that matches.
                                        if (fair.getBeId().equals(notificationHistory.getBeId())) {
                                            AnimationFragmentManager.getInstance().replaceFragmentPage(
                                                    getActivity(),
                                                    R.id.container_notification_navi,
                                                    BookFairsListFragment.newInstance(fair),
                                                    "fragment_tag_book_fairs_list"
                                            );

                                            break;
                                        }
                                    }

                                }

                                @Override
                                public void onFail(String message, boolean isOffline) {
                                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, message);
                                }
                            });
                        }
                    });
                }
            }

            // 標題
            TextView tvTitle = mView.findViewById(R.id.fragment_beacon_push_info_tv_action_bar_title);
            // The same pushTitle is shown both in the action bar and in the info title below.
            tvTitle.setText(pushTitle);

            // 關閉按鈕
            mView.findViewById(R.id.fragment_beacon_push_info_fl_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the page by popping the activity back stack, not by dismissing the
                    // dialog.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            // 欄位與資料設定
            NetworkImageView niv = mView.findViewById(R.id.fragment_beacon_push_info_niv_icon);
            // imgUrl, pushTitle and pushDetail were set by whichever branch ran above; the logo
            // resource is passed together with the URL.
            NetworkManager.getInstance().setNetworkImage(getActivity(), niv, imgUrl, R.mipmap.nlpi_logo);

            TextView tvPushTitle = mView.findViewById(R.id.fragment_beacon_push_info_tv_info_title);
            tvPushTitle.setText(pushTitle);

            TextView tvPushDetail = mView.findViewById(R.id.fragment_beacon_push_info_tv_info_detail);
            tvPushDetail.setText(pushDetail);
        }

        return mView;
    }
}
