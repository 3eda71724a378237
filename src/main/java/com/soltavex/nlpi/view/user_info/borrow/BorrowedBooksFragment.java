/*
 * Lists only the borrow records that still have no return date, and shows a note dialog when none
 * are left. newInstance puts the full array into the arguments. onAttach stores the context that
 * onCreateView later uses for the layout manager, the divider and the adapter; the fragment
 * lifecycle always runs onAttach first. Back pops the back stack, and home posts an OmniEvent of
 * type 19 on the default EventBus for a subscriber to handle. Tapping a book fetches its catalogue
 * record by irn and opens its renew page, BookingInfoFragment in renew mode. The callers use the
 * Kotlin form BorrowedBooksFragment.Companion.newInstance(...) / Companion.getTAG().
 */
package com.soltavex.nlpi.view.user_info.borrow;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.search.SearchResultData;
import com.soltavex.nlpi.module.user_info.borrow.BorrowData;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.booking.BookingInfoFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BorrowedBooksFragment extends Fragment {

    public static final String TAG = "fragment_tag_borrowed_history";

    public static final class Companion {
        public static BorrowedBooksFragment newInstance(BorrowData[] borrowData) {
            return BorrowedBooksFragment.newInstance(borrowData);
        }

        public static String getTAG() {
            return TAG;
        }
    }

    private static final String ARG_KEY_BORROW_DATA = "arg_key_borrow_data";

    private View mView;
    private Context mContext;

    private BorrowedHistoryAdapter mAdapter;

    public static BorrowedBooksFragment newInstance (BorrowData[] borrowData) {
        BorrowedBooksFragment fragment = new BorrowedBooksFragment();

        Bundle bundle = new Bundle();
        // The whole array goes into the arguments, returned records included; the filtering
        // happens each time onCreateView runs.
        bundle.putSerializable(ARG_KEY_BORROW_DATA, borrowData);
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

        // This relies on newInstance having set the arguments with this key. Otherwise the array
        // is null and the loop below throws.
        BorrowData[] allBorrowData = (BorrowData[])getArguments().getSerializable(ARG_KEY_BORROW_DATA);
        List<BorrowData> borrowData = new ArrayList<>();
        // TextUtils.isEmpty treats both null and "" as empty, so only records still on loan are
        // kept. For example, three records, one of which has a return date, give two rows.
        for (BorrowData data : allBorrowData) {
            if (TextUtils.isEmpty(data.getReturnDate())) {
                borrowData.add(data);
            }
        }

        Log.e("NLPI_LOG", "size : " + borrowData.size() + ", isEmpty : " + borrowData.isEmpty());

        // The dialog is only a notice, and the view is still built and returned behind it with an
        // empty list.
        if (borrowData.isEmpty()) {
            DialogTools.getInstance().createErrorMessageDialog(getActivity(),
                    R.string.dialog_title_text_note,
                    getString(R.string.borrowed_history_page_dialog_message_no_history))
                    .show();
        }

        mView = inflater.inflate(R.layout.fragment_borrowed_history, container, false);
        mView.findViewById(R.id.fragment_borrowed_history_fl_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
        mView.findViewById(R.id.fragment_borrowed_history_fl_home)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new OmniEvent(19, ""));
                    }
                });

        RecyclerView borrowedRV = (RecyclerView)mView.findViewById(R.id.fragment_borrowed_history_rv);
        borrowedRV.setLayoutManager(new LinearLayoutManager(mContext));
        DividerItemDecoration decoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        // The divider drawable is filled from a colour resource and given a height of one pixel,
        // so each divider is drawn in that flat colour.
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(ContextCompat.getColor(mContext, R.color.gray_e6));
        divider.setSize(0, 1);
        decoration.setDrawable(divider);
        borrowedRV.addItemDecoration(decoration);
        // The adapter is created only once per fragment instance. When the view is recreated, the
        // first adapter and its original list are reattached, and the list filtered in this pass
        // is not passed to it.
        if (mAdapter == null)
            mAdapter = new BorrowedHistoryAdapter(mContext, borrowData);
        borrowedRV.setAdapter(mAdapter);
        borrowedRV.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(v -> openRenewPage(mAdapter.mBorrowData.get(borrowedRV.getChildAdapterPosition(v))));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        return mView;
    }

    private void openRenewPage(final BorrowData borrowData) {
        NLPIApi.getInstance().searchByIRN(getActivity(), borrowData.getIrn(),
                UserInfoManager.getInstance().getUserInfo(getActivity()).getServerLoginToken(),
                NetworkManager.getInstance().getDeviceId(getActivity()), new NetworkManager.NetworkManagerListener<SearchResultData>() {
                    @Override
                    public void onSucceed(SearchResultData resultData) {
                        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.activity_main_fl,
                                BookingInfoFragment.newInstance(resultData, borrowData), "fragment_tag_book_detail_info");
                    }

                    @Override
                    public void onFail(String errorMsg, boolean isNeedLogin) {
                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, errorMsg);
                    }
                });
    }
}
