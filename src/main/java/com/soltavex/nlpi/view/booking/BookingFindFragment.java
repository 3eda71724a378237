/*
 * Asks the user to confirm a find-book request for one item barcode and, on yes, sends it for the
 * logged-in user. The barcode comes in through newInstance and is read once, when the cached view
 * is first built. The no and back controls just pop the back stack. The yes control calls
 * getHywebFindbook with the user's own barcode and the item barcode, shows the reply message and
 * pops back once that dialog closes. A user who is not logged in is shown a note and then sent to
 * the login page.
 */
package com.soltavex.nlpi.view.booking;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.booking.FindBookFeedback;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.user_info.login.LoginFragment;

import org.greenrobot.eventbus.EventBus;

public class BookingFindFragment extends Fragment {

    private static final String ARG_KEY_BARCODE = "arg_key_barcode";

    public static final String TAG = "fragment_tag_booking_find";

    private View mView;

    /**
     * Item barcode from the arguments, set on the first onCreateView; the yes handler reads it at
     * click time, after this assignment has run.
     */
    private String barcode;

    public static BookingFindFragment newInstance(String barcode) {
        BookingFindFragment fragment = new BookingFindFragment();

        Bundle args = new Bundle();
        args.putString(ARG_KEY_BARCODE, barcode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            // Built only once per fragment instance; later onCreateView calls return the cached
            // view with its handlers intact.
            mView = inflater.inflate(R.layout.fragment_booking_find, null, false);

            mView.findViewById(R.id.fragment_booking_find_fl_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            mView.findViewById(R.id.fragment_booking_find_fl_home).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new OmniEvent(19, ""));
                }
            });

            mView.findViewById(R.id.fragment_booking_find_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            barcode = getArguments().getString(ARG_KEY_BARCODE);

            mView.findViewById(R.id.fragment_booking_find_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login state is checked on each click rather than once when the view is
                    // built.
                    if (UserInfoManager.getInstance().isLoggedIn(getActivity())) {

                        //Call API
                        NLPIApi.getInstance().getHywebFindbook(getActivity(),
                                UserInfoManager.getInstance().getUserInfo(getActivity()).getBarcode(),
                                barcode,
                                new NetworkManager.NetworkManagerListener<FindBookFeedback>() {
                                    @Override
                                    public void onSucceed(FindBookFeedback findBookFeedback) {
                                        // The dialog shows the msg of the reply's result, and this
                                        // page leaves the back stack only after the user dismisses
                                        // it.
                                        DialogTools.getInstance().showErrorMessage(getActivity(),R.string.dialog_title_text_note, findBookFeedback.getResult().getMsg(), new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                getActivity().getSupportFragmentManager().popBackStack();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail(String message, boolean isimportant) {
                                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, message);
                                    }
                                });

                    } else {
                        // The login page is opened from the dismiss listener, so it appears only
                        // after the note dialog closes.
                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.dialog_message_no_login,
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        openFragmentPage(LoginFragment.newInstance(), "fragment_tag_login");
                                    }
                                });
                    }
                }
            });


        }

        return mView;
    }

    private void openFragmentPage(Fragment fragment, String tag) {
        // Unlike the book fair screens, this targets the located_navi_fragment_view_dl container.
        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.located_navi_fragment_view_dl, fragment, tag);
    }
}
