/*
 * Shows one exhibit's title, picture and content text, taken from an Exhibit passed in the
 * arguments, with back and home buttons that behave like those on the detail page. Its navigate
 * button shows a progress dialog and then adds a NaviFragment for the same exhibit into the
 * fragment_guide_info_rl container through openFragmentPage.
 */
package com.soltavex.nlpi.view.theme_guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.navi.Exhibit;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.navi.NaviFragment;

import org.greenrobot.eventbus.EventBus;

public class GuideInfoFragment extends Fragment {

    private static final String ARG_KEY_GUIDE_INFO_EXHIBIT = "arg_key_guide_info_exhibit";

    public static final String TAG = "fragment_tag_guide_info";

    /**
     * The exhibit travels as a Serializable, so the page can rebuild itself from arguments after
     * recreation. Always create the page through this factory, because onCreateView reads the
     * exhibit without a null check.
     */
    public static GuideInfoFragment newInstance(Exhibit exhibit){

        GuideInfoFragment fragment = new GuideInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_GUIDE_INFO_EXHIBIT, exhibit);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_guide_info, container, false);

        v.findViewById(R.id.fragment_guide_info_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top entry of the activity's back stack, whichever page that entry
                // belongs to.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        v.findViewById(R.id.fragment_guide_info_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts the same event, code 19 with an empty string, as the detail page's home
                // button does. What happens next is decided by the EventBus subscriber.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        // The exhibit is declared final so that the navigate listener below can capture it.
        final Exhibit exhibit = (Exhibit) getArguments().getSerializable(ARG_KEY_GUIDE_INFO_EXHIBIT);

        ((TextView) v.findViewById(R.id.fragment_guide_info_tv_action_bar_title)).setText(exhibit.getTitle());

        NetworkImageView pic = (NetworkImageView) v.findViewById(R.id.fragment_guide_info_niv);
        NetworkManager.getInstance().setNetworkImage(getContext(), pic, exhibit.getImage());

        ((TextView) v.findViewById(R.id.fragment_guide_info_desc)).setText(exhibit.getContent());

        ((TextView) v.findViewById(R.id.fragment_guide_info_tv_navi)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The progress dialog is shown before the navigation page is added, in the same
                // order used by the detail page's list rows.
                DialogTools.getInstance().showProgress(getActivity());

                openFragmentPage(NaviFragment.newInstanceWithThemeGuide(exhibit), "fragment_tag_navi");
            }
        });

        return v;
    }

    private void openFragmentPage(Fragment fragment, String tag){
        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.fragment_guide_info_rl, fragment, tag);
    }

}
