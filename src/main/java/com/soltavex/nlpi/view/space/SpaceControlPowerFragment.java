/*
 * Shows a power control page for one space. The title is formatted with the space name, and
 * tapping the power image sends an acDeviceOpen request for the stored bid, using the current
 * MainActivity.authToken. Both values come from the arguments set by newInstance and are read in
 * onCreate, so the fragment must be created through that factory. The view is inflated once and
 * cached, so the listeners are attached only on first creation.
 */
package com.soltavex.nlpi.view.space;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.module.space.SpaceCommonResponse;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;

public class SpaceControlPowerFragment extends Fragment {

    public static final String TAG = "fragment_tag_space_control_power";

    /**
     * Argument keys shared by newInstance and onCreate; both sides must use the same keys.
     */
    private static final String ARG_KEY_SPACE = "arg_key_space";
    private static final String ARG_KEY_BID = "arg_key_bid";

    private View mView;
    private ImageView power;
    private TextView title;
    private boolean isLock = true;

    /**
     * Display name inserted into the title template.
     */
    private String space;
    /**
     * Identifier passed unchanged to acDeviceOpen on every tap.
     */
    private String bid;

    public SpaceControlPowerFragment() {
        // Required empty public constructor
    }

    public static SpaceControlPowerFragment newInstance(String space, String bid) {
        SpaceControlPowerFragment fragment = new SpaceControlPowerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_SPACE, space);
        args.putString(ARG_KEY_BID, bid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is non-null only when the fragment is built through newInstance.
        space = getArguments().getString(ARG_KEY_SPACE);
        bid = getArguments().getString(ARG_KEY_BID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is returned on later calls, so the title and listeners keep the values
        // from the first creation.
        if (null == mView) {
            mView = inflater.inflate(R.layout.fragment_space_control_power, null, false);

            mView.findViewById(R.id.fragment_space_control_power_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            title = (TextView) mView.findViewById(R.id.fragment_space_control_power_title);
            // The title resource is used as a format template, and space fills its placeholder.
            title.setText(String.format(getResources().getString(R.string.fragment_space_control_power_title), space));

            power = (ImageView) mView.findViewById(R.id.fragment_space_control_power_img);
            power.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap sends a new request with the token current at tap time; the
                    // fragment's view is not changed by the response.
                    NLPIApi.getInstance().acDeviceOpen(getActivity(), bid, MainActivity.authToken, new NetworkManager.NetworkManagerListener<SpaceCommonResponse>() {
                        @Override
                        public void onSucceed(SpaceCommonResponse spaceCommonResponse) {

                        }

                        @Override
                        public void onFail(String error, boolean needLogin) {

                        }
                    });
                }
            });
        }
        return mView;
    }
}
