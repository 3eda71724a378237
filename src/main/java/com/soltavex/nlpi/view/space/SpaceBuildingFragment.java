/*
 * Offers three image tiles that all lead to the same user barcode screen, plus back and home
 * buttons. Each tile calls openBarcode, which builds a string from the logged-in account name
 * followed by today's month and day. That string goes through Tools.encrypt and is handed, with
 * the current language, to UserBarcodeActivity. After starting that activity the fragment pops
 * itself, so returning from the barcode lands on the page beneath it. The home button posts an
 * OmniEvent with code 19 on the default EventBus.
 */
package com.soltavex.nlpi.view.space;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.tool.Tools;
import com.soltavex.nlpi.view.user_barcode.UserBarcodeActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class SpaceBuildingFragment extends Fragment {

    public static final String TAG = "fragment_tag_space_building";
    private static final String ARG_KEY_USER_BARCODE = "arg_key_user_barcode";
    /**
     * MMdd yields a two-digit month followed by a two-digit day, so the encoded value changes each
     * day; each fragment instance keeps its own formatter.
     */
    transient SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd");

    public static SpaceBuildingFragment newInstance() {
        SpaceBuildingFragment fragment = new SpaceBuildingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_space_reserve, container, false);

        ((TextView) view.findViewById(R.id.fragment_space_reserve_tv_action_bar_title)).setText(getString(R.string.space_main_page_code));

        view.findViewById(R.id.fragment_space_reserve_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        view.findViewById(R.id.fragment_space_reserve_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        // All three tiles share one action, and none of them passes on which tile was tapped.
        view.findViewById(R.id.fragment_space_reserve_iwrav_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBarcode();
            }
        });

        view.findViewById(R.id.fragment_space_reserve_iwrav_lee_min).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBarcode();
            }
        });

        view.findViewById(R.id.fragment_space_reserve_iwrav_chung_sing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBarcode();
            }
        });

        return view;
    }

    private void openBarcode() {
        Date date = Calendar.getInstance().getTime();
        String dateStr = dateFormat.format(date);

        Intent i = new Intent(getActivity(), UserBarcodeActivity.class);
        Tools.getInstance();
        // The account name and date string are joined with no separator before encoding; a null
        // user info here would throw.
        i.putExtra(ARG_KEY_USER_BARCODE, Tools.encrypt(UserInfoManager.getInstance().getUserInfo(getActivity()).getAccount() + dateStr));
        i.putExtra("Language", LocaleManager.getLanguage(getContext()));
        startActivity(i);
        // Popping right after startActivity removes this page from the back stack while the
        // barcode activity opens on top.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void openFragmentPage(Fragment fragment, String TAG) {
        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.activity_main_fl, fragment, TAG);
    }

}
