/*
 * Detail screen for one library hall, showing its title in the action bar and its address, phone,
 * opening hours, introduction and transport text. The hall travels as a Serializable in the
 * arguments bundle set by newInstance, so it is still available if the fragment is recreated.
 * onCreateView reads it back before filling the views.
 */
package com.soltavex.nlpi.view.library_info;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.library_info.LibraryHallInfo;

import org.greenrobot.eventbus.EventBus;

public class LibraryInfoFragment extends Fragment {

    private static final String ARG_KEY_LIBRARY_HALL_INFO = "arg_key_library_hall_info";

    public static final String TAG = "fragment_tag_library_info";

    private Context mContext;

    public static LibraryInfoFragment newInstance(LibraryHallInfo libraryHallInfo) {
        LibraryInfoFragment fragment = new LibraryInfoFragment();

        Bundle args = new Bundle();
        // putSerializable requires LibraryHallInfo to be Serializable, and onCreateView reads it
        // back with the same key.
        args.putSerializable(ARG_KEY_LIBRARY_HALL_INFO, libraryHallInfo);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on newInstance having stored the hall under this key in the arguments.
        final LibraryHallInfo hallInfo = (LibraryHallInfo) getArguments().getSerializable(ARG_KEY_LIBRARY_HALL_INFO);

        View view = inflater.inflate(R.layout.fragment_library_info, container, false);

        ((TextView) view.findViewById(R.id.fragment_library_info_tv_action_bar_title)).setText(hallInfo.getTitle());
        view.findViewById(R.id.fragment_library_info_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the activity's fragment back stack instead of finishing the activity.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.fragment_library_info_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home is not handled here. An OmniEvent with code 19 and empty text is posted on
                // the default EventBus, and whichever subscriber handles that code does the
                // navigation.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });
        ((TextView) view.findViewById(R.id.fragment_library_info_tv_address_content)).setText(hallInfo.getAddress());
        ((TextView) view.findViewById(R.id.fragment_library_info_tv_tel_content)).setText(hallInfo.getTel());
        ((TextView) view.findViewById(R.id.fragment_library_info_tv_open_time_content)).setText(hallInfo.getOpenTime());
        ((TextView) view.findViewById(R.id.fragment_library_info_tv_intro_content)).setText(hallInfo.getIntro());
        ((TextView) view.findViewById(R.id.fragment_library_info_tv_traffic_content)).setText(hallInfo.getTrafficInfo());

        return view;
    }
}
