/*
 * Shows the detail page for one geo-fence notification, built either from a live GeoFenceTrigger
 * or from a saved NotificationHistory entry. Each newInstance overload stores its object under its
 * own argument key, and onCreateView branches on which key is present. Opening the page logs an
 * app event, marks an unread entry read through GeoFenceManager, and fills in the title, image and
 * description. The fragment stays registered on the default EventBus for its whole life and posts
 * an event on every resume. It keeps the Location delivered by events 22 and 23 so the navigation
 * button can route from it.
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
import com.soltavex.nlpi.manager.GeoFenceManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.SendAppLogData;
import com.soltavex.nlpi.module.geo_fence.GeoFenceTrigger;
import com.soltavex.nlpi.module.notification.NotificationHistory;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.navi.NaviFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GeoFenceNotificationInfoFragment extends DialogFragment {
    public static final String TAG = "fragment_tag_geo_fence_notification_info_fragment";

    private final static String ARG_KEY_GEO_FENCE_NOTIFICATION_INFO = "arg_key_geo_fence_notification_info";
    private final static String ARG_KEY_GEO_FENCE_NOTIFICATION_HISTORY = "arg_key_geo_fence_notification_history";
    /**
     * Holds the instance most recently built by either newInstance overload; both overwrite it, so
     * it refers only to the latest one, and it is cleared when that instance is destroyed.
     */
    private static GeoFenceNotificationInfoFragment sGeoFenceNotificationInfoFragment;

    private EventBus mEventBus;

    /**
     * Last location carried by an event of type 22 or 23; it becomes the navigation start point
     * when the navigation button is tapped.
     */
    private Location mLastLocation;

    public GeoFenceNotificationInfoFragment() {
        // Required empty public constructor
    }

    public static GeoFenceNotificationInfoFragment newInstance(FragmentManager fragmentManager, GeoFenceTrigger geoFenceTrigger) {
        sGeoFenceNotificationInfoFragment = new GeoFenceNotificationInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_KEY_GEO_FENCE_NOTIFICATION_INFO, geoFenceTrigger);
        sGeoFenceNotificationInfoFragment.setArguments(bundle);
        return sGeoFenceNotificationInfoFragment;
    }

    /**
     * Works like the trigger overload but stores the history entry under the history key, so
     * onCreateView takes its else branch.
     */
    public static GeoFenceNotificationInfoFragment newInstance(FragmentManager fragmentManager, NotificationHistory notificationHistory) {
        sGeoFenceNotificationInfoFragment = new GeoFenceNotificationInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_KEY_GEO_FENCE_NOTIFICATION_HISTORY, notificationHistory);
        sGeoFenceNotificationInfoFragment.setArguments(bundle);
        return sGeoFenceNotificationInfoFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check keeps a single bus reference, and onDestroy unregisters from that same
        // bus, so register and unregister stay paired across the fragment's life.
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        mEventBus.register(this);

        // STYLE_NO_FRAME drops the dialog frame, and the app theme is applied to the dialog
        // window.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);

        // Reports the page opening to the server; both callbacks are empty, so a failed log
        // request has no effect on the page.
        NLPIApi.getInstance().sendAppLog(getActivity(),"app_notification_open","", new NetworkManager.NetworkManagerListener<SendAppLogData[]>() {
            @Override
            public void onSucceed(SendAppLogData[] data) {

            }

            @Override
            public void onFail(String errorMessage, boolean isDirect) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, not just the first, so each return to the page sends event 21
        // again.
        mEventBus.post(new OmniEvent(21, ""));
    }

    @Override
    public void onDestroy() {
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
        if (sGeoFenceNotificationInfoFragment == this) {
            sGeoFenceNotificationInfoFragment = null;
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent omniEvent) {
        // Both event types carry a Location as their payload; the cast throws ClassCastException
        // if any other object is posted under them. The progress dialog is dismissed once a
        // location arrives.
        switch (omniEvent.getType()) {
            case 22:
            case 23:
                mLastLocation = (Location) omniEvent.getObj();
                DialogTools.getInstance().dismissProgress(getContext());
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_beacon_push_info, container, false);

        TextView navigationTV = rootView.findViewById(R.id.button_push_guide);

        String title, detailInContent, nIV;
        // Only one of the two argument keys is ever set, by whichever newInstance overload built
        // the fragment, so if the info key is absent the history key is present.
        if (getArguments().containsKey(ARG_KEY_GEO_FENCE_NOTIFICATION_INFO)) {
            final GeoFenceTrigger  geoFenceTrigger = (GeoFenceTrigger) getArguments().getSerializable(ARG_KEY_GEO_FENCE_NOTIFICATION_INFO);
            // The stored record is marked read through GeoFenceManager, keyed by its info key and
            // id; a trigger that is already read is not written again.
            if (geoFenceTrigger.isUnread()) {
                GeoFenceManager.getInstance().readGeoFenceData(getActivity(), geoFenceTrigger.getInfoKey(), geoFenceTrigger.getId());
            }
            title = geoFenceTrigger.getTitle();
            detailInContent = geoFenceTrigger.getDesc();
            nIV = geoFenceTrigger.getImageUrl();

            // Only the exact string "Y" shows and wires the navigation button; any other value,
            // including lowercase, leaves the button untouched.
            if (geoFenceTrigger.getIsPoi().equals("Y")) {
                navigationTV.setVisibility(View.VISIBLE);
                navigationTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mLastLocation == null) {
                            return;
                        }
                        // Opens NaviFragment in the notification navigation container, with the
                        // trigger's POI id as the destination and the last location received
                        // through EventBus as the origin.
                        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.container_notification_navi,
                                NaviFragment.newInstanceWithNotification(geoFenceTrigger.getPoiId(), "4", false,
                                        new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude())),
                                "fragment_tag_navi");
                    }
                });
            }
        } else {
            final NotificationHistory notificationHistory = (NotificationHistory) getArguments().getSerializable(ARG_KEY_GEO_FENCE_NOTIFICATION_HISTORY);
            if (notificationHistory.isUnread()) {
                // The history id is a String and is parsed here; a non-numeric id throws
                // NumberFormatException.
                GeoFenceManager.getInstance().readGeoFenceData(getActivity(), notificationHistory.getGeoFenceInfoKey(), Integer.valueOf(notificationHistory.getId()));
            }
            title = notificationHistory.getTitle();
            detailInContent = notificationHistory.getDesc();
            nIV = notificationHistory.getImageUrl();

            if (notificationHistory.getIsPoi().equals("Y")) {
                navigationTV.setVisibility(View.VISIBLE);
                navigationTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mLastLocation == null) {
                            return;
                        }
                        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.container_notification_navi,
                                NaviFragment.newInstanceWithNotification(notificationHistory.getPoiId(), "4", false,
                                        new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude())),
                                "fragment_tag_navi");
                    }
                });
            }
        }

        rootView.findViewById(R.id.fragment_beacon_push_info_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the activity's back stack rather than dismissing the dialog.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        TextView actionBarTitleTV = rootView.findViewById(R.id.fragment_beacon_push_info_tv_action_bar_title);
        // The same title fills both the action bar and the content heading.
        actionBarTitleTV.setText(title);

        NetworkImageView iconNIV = rootView.findViewById(R.id.fragment_beacon_push_info_niv_icon);
        // Loads the image from the chosen URL, with the app logo resource passed as the default
        // image.
        NetworkManager.getInstance().setNetworkImage(getActivity(), iconNIV, nIV, R.mipmap.nlpi_logo);

        TextView contentTitleTV = rootView.findViewById(R.id.fragment_beacon_push_info_tv_info_title);
        contentTitleTV.setText(title);

        TextView detailTV = rootView.findViewById(R.id.fragment_beacon_push_info_tv_info_detail);
        detailTV.setText(detailInContent);

        return rootView;
    }
}
