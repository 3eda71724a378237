/*
 * Shows the books of one Fair in a list and, when a book is tapped, looks it up on the server by
 * its IRN to decide which page to open. The Fair travels in the fragment arguments from
 * newInstance to onCreateView, which sets the description text and gives the fair's books to a
 * BookFairsListAdapter, with this fragment as the click listener. onItemClicked sends searchByIRN
 * with the device id and, when logged in, the login token, then routes the reply to a no-result
 * dialog, the bookshelf exception page or the book detail page.
 */
package com.soltavex.nlpi.view.book_fairs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.book_fairs.Fair;
import com.soltavex.nlpi.module.book_fairs.FairBook;
import com.soltavex.nlpi.module.search.SearchResultData;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.navi.BookshelfExceptionFragment;
import com.soltavex.nlpi.view.search.BookDetailInfoFragment;

import org.greenrobot.eventbus.EventBus;

public class BookFairsListFragment extends Fragment implements BookFairsListAdapter.BookFairsListAdapterListener {
    //Const variable
    public static final String TAG = "fragment_tag_book_fairs_list";
    /**
     * Shared by newInstance and onCreateView; the value stored under it is a single Fair, not an
     * array of books.
     */
    private static final String ARG_KEY_FAIR_BOOKS = "arg_key_fair_books";

    //Private variable
    private Context mContext;

    //Layout
    private BookFairsListAdapter mAdapter;

    //Override method
    public static BookFairsListFragment newInstance(Fair fair) {
        BookFairsListFragment fragment = new BookFairsListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_FAIR_BOOKS, fair);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used for inflating rows and reading the device id, so onCreateView and clicks depend on
        // onAttach having run first.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Fair fair = (Fair) getArguments().getSerializable(ARG_KEY_FAIR_BOOKS);

        View view = inflater.inflate(R.layout.fragment_book_fairs_list, container, false);
        //Action bar
        view.findViewById(R.id.fragment_book_fairs_list_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.fragment_book_fairs_list_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts OmniEvent code 19 with an empty payload on the default EventBus; what
                // happens next is up to whichever subscriber handles that code.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });
        //Note title text view
        TextView noteTitleTV = (TextView) view.findViewById(R.id.fragment_book_fairs_list_tv_note_title);
        noteTitleTV.setText(fair.getDesc());
        //RecyclerView
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fragment_book_fairs_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is created once per fragment instance. When the view is rebuilt, for example
        // after returning from a page pushed on top, the same adapter, array and listener are
        // reused.
        if (mAdapter == null) {
            mAdapter = new BookFairsListAdapter(mContext, fair.getFairBooks(), this);
        }
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    //Interface method
    @Override
    public void onItemClicked(int position, FairBook fairBook) {
        //Get deviceId
        String deviceId = NetworkManager.getInstance().getDeviceId(mContext);
        //Define login token
        String loginToken = "";
        // Without a login the token stays the empty string, so the search is sent with only the
        // device id.
        if (UserInfoManager.getInstance().isLoggedIn(getActivity()) ) {
            loginToken = UserInfoManager.getInstance().getUserInfo(getActivity()).getServerLoginToken();
        }
        //Send API
        NLPIApi.getInstance().searchByIRN(getActivity(), fairBook.getIrn(), loginToken, deviceId,
                new NetworkManager.NetworkManagerListener<SearchResultData>() {
                    @Override
                    public void onSucceed(SearchResultData searchResultData) {
                        if (getActivity() == null) {
                            return;
                        }
                        // A reply whose IRN is null or empty is treated as no result.
                        if (TextUtils.isEmpty(searchResultData.getIrn())) {
                            //Show no result error message.
                            DialogTools.getInstance().showErrorMessage(getActivity(), "", getString(R.string.dialog_message_search_no_result));
                        } else if (searchResultData.getIsEResource() || searchResultData.getBookLocationInfos().length == 0) {
                            // Items flagged as electronic resources, or with zero location
                            // entries, go to BookshelfExceptionFragment rather than the detail
                            // page.
                            AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(),
                                    R.id.fragment_book_fairs_list_fl,
                                    BookshelfExceptionFragment.newInstance(),
                                    "fragment_tag_bookshelf_exception");
                        } else {
                            // Only a found item that is not an electronic resource and has at
                            // least one location reaches the detail page, which receives the whole
                            // search result.
                            AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(),
                                    R.id.fragment_book_fairs_list_fl,
                                    BookDetailInfoFragment.newInstance(searchResultData),
                                    "fragment_tag_book_detail_info");
                        }
                    }

                    @Override
                    public void onFail(String message, boolean isImportant) {
                        if (getActivity() == null) {
                            return;
                        }
                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, message);
                        // The error dialog is always shown first. The stored login is also
                        // cleared, but only when the message equals the invalid-user string.
                        if (message.equals(getString(R.string.dialog_message_invalid_user))) {
                            UserInfoManager.getInstance().userLoggedout(getActivity());
                        }
                    }
                });
    }
}
