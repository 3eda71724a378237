/*
 * Shows a list of search results passed in as a serializable array, lets the user narrow it
 * through a filter page, and opens a follow-up page when an item is tapped. onCreateView copies
 * the array into mResultData, gathers the distinct non-empty years, authors, catalogs and
 * publishers into public static lists, and sets up a RecyclerView adapter that reports taps back
 * through onItemClicked. The filter page is stacked on top through openFragmentPage. While it is
 * open, this fragment stays registered on the default EventBus from onCreate to onDestroy and
 * rebuilds filterData from mResultData on event type 69 or 70, matching against the static
 * filterString. Taps branch on the result's prefix and on the source string, and onDestroy empties
 * all the static filter state.
 */
package com.soltavex.nlpi.view.search;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.booking.BookRecommendIrnResponse;
import com.soltavex.nlpi.module.search.SearchResultData;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.navi.BookshelfExceptionFragment;
import com.soltavex.nlpi.view.treasure.TreasureBooksFragment;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The adapter calls back into onItemClicked on this instance, which is why the fragment implements
 * its listener interface.
 */
public class SearchResultListFragment extends Fragment implements SearchResultListAdapter.SearchResultListAdapterListener {

    public static final String TAG = "fragment_tag_search_result_list";
    private static final String ARG_KEY_SEARCH_RESULT_DATA = "arg_key_search_result_data";
    private static final String ARG_KEY_SEARCH_RESULT_SOURCE = "arg_key_search_result_source";

    private EventBus mEventBus;
    private Context mContext;
    private View mView;
    private SearchResultListAdapter mAdapter;
    private SearchResultData[] mResultDataArray;
    private String source;
    public static String irn;
    /**
     * mResultData always holds the full result set, while filterData is the subset handed to the
     * adapter after a filter event, so clearing a filter can restore everything from mResultData.
     */
    private ArrayList<SearchResultData> mResultData = new ArrayList<>();
    private ArrayList<SearchResultData> filterData = new ArrayList<>();
    private String republicEra;

    /**
     * Matched by substring, so a result passes when any of its four fields appears anywhere inside
     * this string.
     */
    public static String filterString = "";
    public static ArrayList<String> yearList = new ArrayList<>();
    public static ArrayList<String> authorList = new ArrayList<>();
    public static ArrayList<String> collectionList = new ArrayList<>();
    public static ArrayList<String> publisherList = new ArrayList<>();
    public static ArrayList<String> filterList = new ArrayList<>();

    /**
     * Delivered on the main thread, so the adapter and title TextView can be updated directly
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent event) {
        switch (event.getType()) {
            // apply the chosen filter
            case 69:
                filterData.clear();
                for (SearchResultData bookData : mResultData) {
                    // Example: with filterString "2001 Smith", a book whose pubyear is "2001"
                    // passes even if its author is someone else, because any one of the four
                    // fields is enough; null or empty fields never match.
                    if ((bookData.getPubyear() != null && !bookData.getPubyear().isEmpty() && filterString.contains(bookData.getPubyear()))
                            || (bookData.getAuthor() != null && !bookData.getAuthor().isEmpty() && filterString.contains(bookData.getAuthor()))
                            || (bookData.getCatalog() != null && !bookData.getCatalog().isEmpty() && filterString.contains(bookData.getCatalog()))
                            || (bookData.getPublisher() != null && !bookData.getPublisher().isEmpty() && filterString.contains(bookData.getPublisher())))
                        filterData.add(bookData);
                }
                if (mAdapter != null) {
                    mAdapter.updateDate(filterData);
                }
                TextView tvTitle = (TextView) mView.findViewById(R.id.fragment_search_result_list_tv_note_title);
                // The count in the title follows the filtered size, not the full result count set
                // in onCreateView.
                tvTitle.setText(getString(R.string.list_page_note_title, filterData.size()));
                break;
            // clear the filter and show all results
            case 70:
                filterData.clear();
                filterData.addAll(mResultData);
                if (mAdapter != null) {
                    mAdapter.updateDate(filterData);
                }
                TextView tvCancelTitle = (TextView) mView.findViewById(R.id.fragment_search_result_list_tv_note_title);
                tvCancelTitle.setText(getString(R.string.list_page_note_title, filterData.size()));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        // Registering in onCreate rather than onResume keeps this fragment receiving filter events
        // while the filter page is added on top of it.
        mEventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
        // The static lists are only appended to, with duplicate checks, in onCreateView, so
        // without this reset the next search would still offer the previous search's filter
        // values.
        filterString = "";
        filterList.clear();
        yearList.clear();
        authorList.clear();
        collectionList.clear();
        publisherList.clear();
    }

    public SearchResultListFragment() {
        // Required empty public constructor
    }

    /**
     * Putting the array and source in the arguments Bundle lets the framework rebuild the fragment
     * with the same data through the empty constructor.
     */
    public static SearchResultListFragment newInstance(SearchResultData[] searchResultDataArray, String source) {
        SearchResultListFragment fragment = new SearchResultListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_SEARCH_RESULT_DATA, searchResultDataArray);
        args.putString(ARG_KEY_SEARCH_RESULT_SOURCE, source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mResultDataArray = (SearchResultData[]) getArguments().getSerializable(ARG_KEY_SEARCH_RESULT_DATA);
        // Each call refills mResultData from the array; it is the list the adapter and the filter
        // events both read.
        mResultData.clear();
        Collections.addAll(mResultData, mResultDataArray);

        for (SearchResultData bookData : mResultData) {
            // Each list keeps one entry per distinct non-empty value across all results.
            if (bookData.getPubyear() != null && !yearList.contains(bookData.getPubyear()) && !bookData.getPubyear().isEmpty()) {
                yearList.add(bookData.getPubyear());
            }
            if (bookData.getAuthor() != null && !authorList.contains(bookData.getAuthor()) && !bookData.getAuthor().isEmpty()) {
                authorList.add(bookData.getAuthor());
            }
            if (bookData.getCatalog() != null && !collectionList.contains(bookData.getCatalog()) && !bookData.getCatalog().isEmpty()) {
                collectionList.add(bookData.getCatalog());
            }
            if (bookData.getPublisher() != null && !publisherList.contains(bookData.getPublisher()) && !bookData.getPublisher().isEmpty()) {
                publisherList.add(bookData.getPublisher());
            }
        }

        // Sorting then reversing gives descending string order, for example years "1988" and
        // "2001" become "2001", "1988"; the comparison is by string, not by number.
        Collections.sort(yearList);
        Collections.reverse(yearList);
        Collections.sort(authorList);
        Collections.reverse(authorList);
        Collections.sort(collectionList);
        Collections.reverse(collectionList);
        Collections.sort(publisherList);
        Collections.reverse(publisherList);
        // unknown years go to the end of the list
        boolean hasUnknownYear = yearList.remove("uuuu");
        // Removing and re-adding whichever of the two strings were present places them last,
        // after the descending sort, whatever position the sort gave them.
        boolean hasPlaceholderYear = yearList.remove("9999");
        if (hasUnknownYear) {
            yearList.add("uuuu");
        }
        if (hasPlaceholderYear) {
            yearList.add("9999");
        }

        source = (String) getArguments().getSerializable(ARG_KEY_SEARCH_RESULT_SOURCE);
        mView = inflater.inflate(R.layout.fragment_search_result_list, container, false);
        // The treasure_keyword source only restyles the toolbar colours, icons and title font;
        // list behaviour is the same for every source.
        if (source.equals("treasure_keyword")) {
            mView.findViewById(R.id.fragment_search_result_list_fl_toolbar).setBackgroundColor(getResources().getColor(R.color.blue_book_recommend));
            ((ImageView) mView.findViewById(R.id.fragment_search_result_list_fl_back_iv)).setImageResource(R.mipmap.action_bar_arrow_back_y);
            ((ImageView) mView.findViewById(R.id.fragment_search_result_list_fl_home_iv)).setImageResource(R.mipmap.action_bar_home_y);
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/hei01bz.ttc");
            ((TextView) mView.findViewById(R.id.fragment_search_result_list_tv_action_bar_title)).setTypeface(tf);
            ((TextView) mView.findViewById(R.id.fragment_search_result_list_tv_action_bar_title)).setTextSize(20);
            ((TextView) mView.findViewById(R.id.fragment_search_result_list_tv_action_bar_title)).setTextColor(getResources().getColor(R.color.yellow_book_recommend));
        }

        mView.findViewById(R.id.fragment_search_result_list_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mView.findViewById(R.id.fragment_search_result_list_fl_filter_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter page is added over this fragment, not swapped in, so this instance
                // and its EventBus subscription survive until the user returns.
                openFragmentPage(SearchFilterFragment.Companion.newInstance(), "fragment_tag_search_filter");
            }
        });

        TextView tvTitle = (TextView) mView.findViewById(R.id.fragment_search_result_list_tv_note_title);
        tvTitle.setText(getString(R.string.list_page_note_title, mResultData.size()));

        LinearLayout ll = (LinearLayout) mView.findViewById(R.id.fragment_search_result_list_ll_list);
        ImageView iv = (ImageView) mView.findViewById(R.id.fragment_search_result_list_iv_mascot);

        // With no results, the list is hidden, the mascot image is shown, and no adapter is
        // created.
        if (mResultData.size() == 0) {
            ll.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);
        } else {
            ll.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
            final RecyclerView rvList = mView.findViewById(R.id.fragment_search_result_list_rv);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            rvList.setLayoutManager(layoutManager);
            // An adapter that already exists is reused when the view is inflated again, so its
            // data is not rebuilt from scratch.
            if (mAdapter == null) {
                mAdapter = new SearchResultListAdapter(mContext, mResultData, this);
            }
            rvList.setAdapter(mAdapter);
        }
        return mView;
    }

    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    // 點擊資料位置
    @Override
    public void onItemClicked(int index, SearchResultData data) {
        // A result with prefix "EB" skips any network lookup and goes straight to the bookshelf
        // exception page.
        if(data.getPfx() != null && data.getPfx().equals("EB")){
            AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.fragment_search_result_list_fl, BookshelfExceptionFragment.newInstance(), "fragment_tag_bookshelf_exception");
        } else {
            String deviceId = NetworkManager.getInstance().getDeviceId(mContext);
            // The token stays empty for a logged-out user; the device id is sent either way.
            String token = "";
            if (UserInfoManager.getInstance().isLoggedIn(getActivity())) {
                token = UserInfoManager.getInstance().getUserInfo(getActivity()).getServerLoginToken();
            }
            Log.e("NLPI_LOG","data irn : " + data.getIrn() + ", isbn : " + data.getIsbn());
            if (source.equals("search_main")) {
                NLPIApi.getInstance().searchByIRN(getActivity(), data.getIrn(), token, deviceId, new NetworkManager.NetworkManagerListener<SearchResultData>() {
                    @Override
                    public void onSucceed(SearchResultData response) {

                        // Electronic resources, and books with no shelf location, cannot be shown
                        // on the detail page, so both go to the exception page.
                        if (response.getIsEResource() || response.getBookLocationInfos().length == 0) {
                            AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.fragment_search_result_list_fl, BookshelfExceptionFragment.newInstance(), "fragment_tag_bookshelf_exception");
                        } else {
                            AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.fragment_search_result_list_fl, BookDetailInfoFragment.newInstance(response), "fragment_tag_book_detail_info");
                        }
                    }

                    @Override
                    public void onFail(String error, boolean isServiceMaintained) {
                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, error);
                        // When the error text equals the invalid-user message, the local session
                        // is logged out after the dialog is shown.
                        if (error.equals(getString(R.string.dialog_message_invalid_user))) {
                            UserInfoManager.getInstance().userLoggedout(getActivity());
                        }
                    }
                });
            } else {
                // Stored in the public static field before the request, so code outside this
                // instance can read the chosen irn.
                irn = data.getIrn();
                Log.e("NLPI_LOG","irn" + irn);
                NLPIApi.getInstance().getWk9Irn(getActivity(), irn, new NetworkManager.NetworkManagerListener<BookRecommendIrnResponse>() {
                    @Override
                    public void onSucceed(BookRecommendIrnResponse response) {
                        // The server reports availability as the string "true"; any other value
                        // shows the unavailable notice instead of opening the treasure books page.
                        if (response.getResult().equals("true")) {
                            openFragmentPage(TreasureBooksFragment.newInstance("keyword"), "fragment_tag_treasure_books");
                        } else {
                            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.fragment_treasure_book_unavailable);
                        }
                    }

                    @Override
                    public void onFail(String error, boolean isServiceMaintained) {
                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, error);
                    }
                });
            }
        }
    }

    /**
     * Pages opened here are added into activity_main_fl, while item taps replace content in this
     * fragment's own container.
     */
    private void openFragmentPage(Fragment fragment, String tag) {
        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.activity_main_fl, fragment, tag);
    }
}
