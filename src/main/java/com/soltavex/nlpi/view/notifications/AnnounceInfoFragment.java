/*
 * Shows a single announcement that is passed in as a serializable AnnounceItem. The title is shown
 * as plain text and the description is rendered from HTML. A back button pops the activity back
 * stack. The item travels only through the fragment arguments, so newInstance is the way to create
 * this page with content.
 */
package com.soltavex.nlpi.view.notifications;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.module.notification.AnnounceItem;

/**
 * 公告內頁
 */
public class AnnounceInfoFragment extends Fragment {
    public static final String TAG = "fragment_tag_announce_info";
    /**
     * Key shared by newInstance and onCreateView; both must use the same key, or the item read in
     * onCreateView is null.
     */
    private static final String ARG_KEY_ANNOUNCE_INFO = "arg_key_announce_info";

    private Context mContext;

    public AnnounceInfoFragment() {
    }

    /**
     * The item is kept in the arguments bundle, which the system restores along with the fragment
     * when it recreates it.
     */
    public static AnnounceInfoFragment newInstance(AnnounceItem announceItem) {
        AnnounceInfoFragment fragment = new AnnounceInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_KEY_ANNOUNCE_INFO, announceItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on the arguments set by newInstance; the no-argument constructor alone leaves
        // getArguments null.
        final AnnounceItem announceItem = (AnnounceItem) getArguments().getSerializable(ARG_KEY_ANNOUNCE_INFO);
        View view = inflater.inflate(R.layout.fragment_announce_info, container, false);

        view.findViewById(R.id.fragment_announce_info_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        TextView tvTitle = view.findViewById(R.id.fragment_announce_info_tv_title);
        tvTitle.setText(announceItem.getTitle());

        TextView tvDescription = view.findViewById(R.id.fragment_announce_info_tv_description);
        // Html.fromHtml turns markup in the description into styled text, so tags show as
        // formatting instead of raw text.
        tvDescription.setText(Html.fromHtml(announceItem.getDescription()));

        return view;
    }
}
