/*
 * Hosts the notification center: a back button, a home button that posts event 19 on the default
 * EventBus, and a tabbed pager of notification pages. On creation it warns the user if GPS or
 * Bluetooth is switched off. It keeps its inflated view, so a recreated view reuses the same pager
 * and tabs.
 */
package com.soltavex.nlpi.view.notifications;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.OmniViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationCenterFragment extends Fragment {
    public static final String TAG = "fragment_tag_notification_center";

    private EventBus mEventBus;

    private View mView;
    private OmniViewPager mViewPager;
    private TabLayout mTabLayout;

    public static NotificationCenterFragment newInstance() {
        NotificationCenterFragment fragment = new NotificationCenterFragment();
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent omniEvent) {
        omniEvent.getType();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        mEventBus.register(this);

        //檢查GPS/藍芽起沒沒
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
        // Either condition is enough: the dialog appears if only GPS or only Bluetooth is off,
        // once per fragment creation.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                bleAdapter == null || bleAdapter.isEnabled() == false) {
            DialogTools.getInstance().showErrorMessage(
                    getContext(),
                    getString(R.string.error_dialog_title_text_normal),
                    getString(R.string.dialog_message_without_bluetooth_service));
        }
    }

    @Override
    public void onDestroy() {
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and cached in mView; later onCreateView calls return it
        // unchanged, keeping the pager position and listeners.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_notification_center_view, null, false);

            mView.findViewById(R.id.fragment_notification_center_fl_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            mView.findViewById(R.id.fragment_notification_center_fl_home).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new OmniEvent(19, ""));
                }
            });

            mViewPager = mView.findViewById(R.id.fragment_notification_center_view_ovp);
            // The adapter gets this fragment's child manager, so its pages are managed by and live
            // with this fragment.
            mViewPager.setAdapter(new NotificationPagerAdapter(getChildFragmentManager(), getActivity()));
            // Opens on the page at index 2, the third tab.
            mViewPager.setCurrentItem(2);

            mTabLayout = mView.findViewById(R.id.fragment_notification_center_view_tl);
            // Passing true lets TabLayout rebuild its tabs whenever the pager adapter's data
            // changes.
            mTabLayout.setupWithViewPager(mViewPager, true);
        }
        return mView;
    }
}
