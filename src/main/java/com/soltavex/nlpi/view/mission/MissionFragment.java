/*
 * Hosts the mission screen: a tab layout bound to an OmniViewPager fed by MissionPagerAdapter,
 * plus back and home buttons. The fragment subscribes to the default EventBus from onCreate to
 * onDestroy. On event types 40, 41 and 42 it calls notifyDataSetChanged on the pager adapter, and
 * the bound tabs rebuild as a result. The view is cached in mView, so the pager and tabs are
 * created only once per fragment instance.
 */
package com.soltavex.nlpi.view.mission;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.view.OmniViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MissionFragment extends Fragment {

    public static final String TAG = "fragment_tag_mission";

    private View mView;
    private OmniViewPager mViewPager;
    private TabLayout mTabLayout;

    /**
     * Kept so that onDestroy unregisters from the same bus this fragment registered with.
     */
    private EventBus mEventBus;

    public static MissionFragment newInstance() {
        return new MissionFragment();
    }

    // EventBus.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent event) {
        // Types 40 to 42 all trigger the same refresh. Every other event type posted on the bus is
        // ignored here.
        switch (event.getType()) {
            case 40:
            case 41:
            case 42:
                mViewPager.getAdapter().notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        // Registering in onCreate and unregistering in onDestroy keeps the subscription alive
        // while the view is off screen but the fragment still exists. A second register call on
        // the same bus would throw, so registration is paired exactly once per instance.
        mEventBus.register(this);
    }

    @Override
    public void onDestroy() {
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With the view cached, a return from the back stack reuses the existing pager and adapter
        // instead of building new ones.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_mission_view, null, false);

            // Back button.
            mView.findViewById(R.id.fragment_mission_fl_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            // Home button.
            mView.findViewById(R.id.fragment_mission_fl_home).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new OmniEvent(19, ""));
                }
            });

            /********************************************************** ViewPager **********************************************************/
            mViewPager = mView.findViewById(R.id.mission_fragment_view_ovp);
            // The adapter uses this fragment's child manager, so the pages live and die with this fragment.
            mViewPager.setAdapter(new MissionPagerAdapter(getChildFragmentManager(), getActivity()));
            mTabLayout = mView.findViewById(R.id.mission_fragment_view_tl);
            // Passing true enables auto-refresh, so tab titles are rebuilt whenever the adapter
            // reports a data change from onEvent.
            mTabLayout.setupWithViewPager(mViewPager, true);
        }
        return mView;
    }
}
