/*
 * Shows an error image and action-bar title for a failed action, chosen by a type string passed
 * through newInstance. The view is built once per fragment instance and cached in mView. The back
 * and home handlers and the chosen image are therefore set up only on the first onCreateView, and
 * later calls return the same view.
 */
package com.soltavex.nlpi.view.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.module.OmniEvent;

import org.greenrobot.eventbus.EventBus;

public class BookingErrorFragment extends Fragment {
    private static final String ARG_KEY_ERROR_TYPE = "arg_key_error_type";
    public static final String TAG = "fragment_tag_booking_error";

    private View mView;

    public static BookingErrorFragment newInstance (String type) {
        BookingErrorFragment fragment = new BookingErrorFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY_ERROR_TYPE, type);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            // Inflated with no parent, so the layout root's own layout params are dropped and the
            // container supplies them when the view is added.
            mView = inflater.inflate(R.layout.fragment_booking_error, null, false);

            mView.findViewById(R.id.fragment_booking_error_fl_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            mView.findViewById(R.id.fragment_booking_error_fl_home).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts OmniEvent code 19 for whichever EventBus subscriber handles that code.
                    EventBus.getDefault().post(new OmniEvent(19, ""));
                }
            });

            ImageView errorIV = (ImageView) mView.findViewById(R.id.fragment_booking_error_iv);

            // The type must be non-null or equals throws. It is compared against reserve, renew
            // and retrieval; any other value leaves the image and title as the layout defines
            // them.
            if (getArguments().getString(ARG_KEY_ERROR_TYPE).equals("reserve")) {
                // A reserve error uses the preorder image and the hold action-bar title string.
                errorIV.setImageResource(R.mipmap.img_preorder_erro);
                TextView actionbarTitle =
                        (TextView) mView.findViewById(R.id.fragment_booking_error_tv_action_bar_title);
                actionbarTitle.setText(getString(R.string.book_detail_info_page_action_bar_title_hold));
            }

            else if (getArguments().getString(ARG_KEY_ERROR_TYPE).equals("renew")) {
                errorIV.setImageResource(R.mipmap.img_renew_erro);
                TextView actionbarTitle =
                        (TextView) mView.findViewById(R.id.fragment_booking_error_tv_action_bar_title);
                actionbarTitle.setText(getString(R.string.book_detail_info_page_action_bar_title_renew));
            }

            else if (getArguments().getString(ARG_KEY_ERROR_TYPE).equals("retrieval")) {
                errorIV.setImageResource(R.mipmap.img_retrieval_error);
                TextView actionbarTitle =
                        (TextView) mView.findViewById(R.id.fragment_booking_error_tv_action_bar_title);
                actionbarTitle.setText(getString(R.string.book_detail_info_page_action_bar_title_retrieval));
            }
        }

        return mView;
    }
}
