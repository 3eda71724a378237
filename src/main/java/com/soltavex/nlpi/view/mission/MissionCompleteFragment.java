/*
 * Shows the mission-complete screen. The static isCompleteMission flag records whether the screen
 * is active: it is set in onCreate and cleared when the user picks another level. That button
 * shows a progress dialog, then after 2000 ms posts OmniEvent type 39 on the default EventBus and
 * dismisses the progress.
 */
package com.soltavex.nlpi.view.mission;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.tool.DialogTools;

import org.greenrobot.eventbus.EventBus;

public class MissionCompleteFragment extends Fragment {
    /**
     * Static, so it is shared by every instance and readable without a reference to the fragment.
     * Only the latest onCreate or level selection decides its value.
     */
    public static boolean isCompleteMission;

    public static MissionCompleteFragment newInstance(){
        return new MissionCompleteFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCompleteMission = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mission_complete, container, false);
        view.findViewById(R.id.select_other_level).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared at the moment of the click, before the delayed event is posted, so any
                // reader sees the page as left during the two-second wait.
                isCompleteMission = false;  //離開任務完成頁面, 返回Home頁面
                DialogTools.getInstance().showProgress(getActivity());
                //兩秒後回到Home頁面
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new OmniEvent(39, ""));
                        DialogTools.getInstance().dismissProgress(getActivity());
                    }
                }, 2000);
            }
        });
        return view;
    }
}
