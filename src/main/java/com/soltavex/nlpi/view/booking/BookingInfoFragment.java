/*
 * Shows one book's details and drives two library actions, checkout and renew. Which one depends
 * on the argument key passed to the factory. In checkout mode it shows the copy's status and
 * barcode, and the confirm button calls the checkout API and then the whitelist API. In renew mode
 * the confirm button calls the renew API. Either mode then swaps its action panel for a success
 * panel or opens an error page. The same page also adds the book to a favorite tag and refreshes
 * the favorite state by IRN, requests navigation routes to the shelf, and talks to the rest of the
 * app by posting numbered OmniEvent types on the default EventBus. It is registered on that bus
 * from onCreate until onDestroy.
 */
package com.soltavex.nlpi.view.booking;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.model.LatLng;
import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.NormalBoolResponse;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.booking.BookingBookStatusFeedback;
import com.soltavex.nlpi.module.booking.BookingCheckOutFeedback;
import com.soltavex.nlpi.module.booking.BookingRenewFeedback;
import com.soltavex.nlpi.module.booking.BookingWhiteListFeedback;
import com.soltavex.nlpi.module.navi.BuildingFloor;
import com.soltavex.nlpi.module.navi.book_navigation.BookNavigationRoute;
import com.soltavex.nlpi.module.search.BookLocationInfo;
import com.soltavex.nlpi.module.search.SearchResultData;
import com.soltavex.nlpi.module.user_info.UserLoginInfo;
import com.soltavex.nlpi.module.user_info.borrow.BorrowData;
import com.soltavex.nlpi.module.user_info.favorite.TagListData;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.LocationApi;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.NLPIText;
import com.soltavex.nlpi.tool.Tools;
import com.soltavex.nlpi.view.navi.NaviDialogFragment;
import com.soltavex.nlpi.view.navi.NaviFragment;
import com.soltavex.nlpi.view.search.BookDetailInfoFragment;
import com.soltavex.nlpi.view.search.BookLocationAdapter;
import com.soltavex.nlpi.view.user_info.borrow.BorrowedBooksFragment;
import com.soltavex.nlpi.view.user_info.login.LoginFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the location adapter's listener so that onClickNavigate receives the shelf copy the
 * user chose to navigate to.
 */
public class BookingInfoFragment extends Fragment implements BookLocationAdapter.BookLocationListener{


    public static final String TAG = "fragment_tag_book_detail_info";
    /**
     * The factory stores exactly one of the next two keys next to this one, and onCreateView
     * checks which key is present to pick checkout or renew mode.
     */
    private static final String ARG_KEY_SEARCH_RESULT_DATA = "arg_key_search_result_data";
    private static final String ARG_KEY_BOOK_STATUS_FEEDBACK = "arg_key_book_status_feedback";
    private static final String ARG_KEY_BORROWED_DATA="arg_key_borrowed_data";

    /**
     * Bibliographic data for the book, needed in both modes; onCreateView and the favorite and
     * navigation code read it with no null check.
     */
    private SearchResultData mResultData;
    /**
     * Set only in checkout mode and null in renew mode; the checkout confirm handler and the
     * status branch read it directly.
     */
    private BookingBookStatusFeedback bookStatusFeedback;
    /**
     * Set only in renew mode; the renew confirm handler reads its id as the item to renew.
     */
    private BorrowData borrowedData;
    private View mView;
    private TextView mFavoriteTV;
    private ProgressBar mProgressBar;
    /**
     * Width and height ratio for the cover card; setBookPicLayoutParams uses height = width * 140
     * / 105, so a 300 px wide card becomes 400 px tall.
     */
    private final int bookPicWidthScale = 105;
    private final int bookPicHeightScale = 140;
    private BookLocationAdapter mAdapter;
    private BookLocationInfo mBookLocationInfo;

    private Dialog tagDialog;
    private AlertDialog.Builder joinDialog;
    private List<String > tagList;
    private Context mContext;
    /**
     * Becomes true after any successful favorite refresh, even if the state did not change, and
     * makes onDestroy post event type 20.
     */
    private boolean mIsFavoriteStatusChanged = false;
    /**
     * When true, the next location event (type 22 or 23) is used right away to request a route;
     * onEvent clears it first so one click leads to one request.
     */
    private boolean mIsNaviClicked = false;
    /**
     * True only between onResume and onPause; network callbacks check it before opening pages, so
     * a reply that arrives while paused does not open a screen.
     */
    private boolean mIsActive;
    private RelativeLayout checkOutRL;
    private RelativeLayout checkOutSuccessRL;
    private RelativeLayout renewRL;
    private RelativeLayout renewSuccessRL;
    private TextView checkOutSuccessTV;
    private TextView returnDate;
    /**
     * Status of the copy whose id matches the checkout feedback's item identifier; stays null if
     * no copy matches, and the status TextView then shows empty text.
     */
    private String searchResult_BookStatus;
    private String book_status;
    private ImageView errorImage;

    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private EventBus mEventBus;
    /**
     * Last location received from events 22 or 23; mIsIndoor records which of the two delivered it
     * (23 sets true).
     */
    private Location mLastLocation;
    private boolean mIsIndoor = false;

    private int count = 0;

    /**
     * Runs on the main thread because of ThreadMode.MAIN. Types 22 and 23 both carry a Location
     * and differ only in the indoor flag. A route is requested only if a navigation click is
     * waiting; other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent event) {
        switch (event.getType()) {
            case 22:
                mLastLocation = (Location) event.getObj();
                mIsIndoor = false;
                if (mIsNaviClicked) {
                    mIsNaviClicked = false;
                    onGetLastLocation(mLastLocation);
                }
                break;
            case 23:
                mLastLocation = (Location) event.getObj();
                mIsIndoor = true;
                if (mIsNaviClicked) {
                    mIsNaviClicked = false;
                    onGetLastLocation(mLastLocation);
                }
                break;
        }
    }

    /**
     * Checkout-mode factory: only the status-feedback key is stored next to the result data, so
     * onCreateView runs the checkout branch and skips the renew branch.
     */
    public static BookingInfoFragment newInstance(SearchResultData resultData, BookingBookStatusFeedback bookStatusFeedback) {
        BookingInfoFragment fragment = new BookingInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_SEARCH_RESULT_DATA, resultData);
        args.putSerializable(ARG_KEY_BOOK_STATUS_FEEDBACK,bookStatusFeedback);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Renew-mode factory: only the borrowed-data key is stored, so onCreateView shows the renew
     * panel and never reads status feedback.
     */
    public static BookingInfoFragment newInstance(SearchResultData resultData, BorrowData borrowData) {
        BookingInfoFragment fragment = new BookingInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_SEARCH_RESULT_DATA, resultData);
        args.putSerializable(ARG_KEY_BORROWED_DATA,borrowData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for image loading and dp conversions done in later layout callbacks.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        mEventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIsFavoriteStatusChanged) {
            EventBus.getDefault().post(new OmniEvent(20, ""));

        }
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
    }

    @Override
    public void onPause() {
        // Clears the active flag before callbacks can arrive, and stops any handler thread so no
        // pending runnable runs while the page is paused.
        super.onPause();
        mIsActive = false;
        stopThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsActive = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read again each time the view is created; getSerializable returns null for
        // the key the factory did not store, so exactly one of the next two fields is null.
        mResultData = (SearchResultData) getArguments().getSerializable(ARG_KEY_SEARCH_RESULT_DATA);
        bookStatusFeedback = (BookingBookStatusFeedback) getArguments().getSerializable(ARG_KEY_BOOK_STATUS_FEEDBACK);
        borrowedData=(BorrowData)getArguments().getSerializable(ARG_KEY_BORROWED_DATA);
        mView = inflater.inflate(R.layout.fragment_booking_info,container,false);

        //Checkout
        if(getArguments().containsKey(ARG_KEY_BOOK_STATUS_FEEDBACK)){
            book_status = bookStatusFeedback.getBook_status();
            Log.e("NLPI_LOG","book_status"+book_status);
            errorImage = (ImageView) mView.findViewById(R.id.fragment_booking_info_iv_error);
            errorImage.setVisibility(book_status.equals("Can_lend") ? View.GONE : View.VISIBLE);
            if(bookStatusFeedback.getAF().length() > 0) {
                DialogTools.getInstance().showErrorMessage(getContext(), R.string.error_dialog_title_text_normal, bookStatusFeedback.getAF());
            }
            checkOutRL = (RelativeLayout) mView.findViewById(R.id.fragment_booking_info_checkout_rl);
            checkOutRL.setVisibility(book_status.equals("Can_lend") ? View.VISIBLE : View.GONE);
            checkOutSuccessRL = (RelativeLayout) mView.findViewById(R.id.fragment_booking_info_checkout_success_rl);
            // Finds the matching copy by id; the loop has no break, so if several copies share the
            // id, the last one's status is used.
            if(mResultData.getBookLocationInfos()!=null){
                for(int i=0; i<mResultData.getBookLocationInfos().length; i++){
                    if(mResultData.getBookLocationInfos()[i].getId().equals(bookStatusFeedback.getItem_identifier())){
                    searchResult_BookStatus = mResultData.getBookLocationInfos()[i].getStatus();
                    }
                }
            }
            ((TextView) mView.findViewById(R.id.fragment_booking_info_status_content)).setText(searchResult_BookStatus);
            ((TextView) mView.findViewById(R.id.fragment_booking_info_barcode_content)).setText(bookStatusFeedback.getItem_identifier());
            // Holds the success message; the checkout callbacks may later replace its text with
            // the open-box text or the whitelist-failure text.
            checkOutSuccessTV = (TextView)mView.findViewById(R.id.fragment_booking_info_checkout_success_content);
        }

        //renew
        if(getArguments().containsKey(ARG_KEY_BORROWED_DATA)){
            renewRL = (RelativeLayout) mView.findViewById(R.id.fragment_booking_info_renew_rl);
            renewRL.setVisibility(View.VISIBLE);
            renewSuccessRL = (RelativeLayout) mView.findViewById(R.id.fragment_booking_info_renew_success_rl);
            renewSuccessRL.setVisibility(View.GONE);
            ((TextView) mView.findViewById(R.id.fragment_booking_info_barcode_content_renew)).setText(borrowedData.getId());
            returnDate = (TextView) mView.findViewById(R.id.fragment_booking_info_barcode_content_renew_success);
            ((TextView) mView.findViewById(R.id.fragment_booking_info_tv_action_bar_title)).setText(getString(R.string.book_detail_info_page_action_bar_title_renew));
        }

        //check_out&renew
        String id = UserInfoManager.getInstance().getUserInfo(getActivity()).getAccount();
        // The account is masked only when it passes checkCardId. String.replace swaps every
        // occurrence of the three characters at indexes 4 to 6 for "***"; any other account is
        // shown unmasked.
        if (checkCardId(id)) {
            ((TextView)mView.findViewById(R.id.fragment_booking_info_checkout_title)).setText(String.format(getString(R.string.booking_info_checkout_title), id.replace(id.substring(4,7), "***")));
        }else{
            ((TextView)mView.findViewById(R.id.fragment_booking_info_checkout_title)).setText(String.format(getString(R.string.booking_info_checkout_title), UserInfoManager.getInstance().getUserInfo(getActivity()).getAccount()));
        }


        // Checkout confirm: sends the item identifier with the encrypted account and password. A
        // reply whose lend_status is "1" counts as success; any other value shows AF and opens the
        // borrow error page.
        mView.findViewById(R.id.fragment_booking_info_checkout_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("NLPI_LOG",  "getHywebCheckout "+bookStatusFeedback.getItem_identifier());
                NLPIApi.getInstance().getHywebCheckoutV2(getActivity(), bookStatusFeedback.getItem_identifier(),
                        UserInfoManager.getInstance().getUserInfo(getActivity()).getAccountEncrypt(),
                        UserInfoManager.getInstance().getUserInfo(getActivity()).getPasswordEncrypt(),
                        new NetworkManager.NetworkManagerListener<BookingCheckOutFeedback>() {
                    @Override
                    public void onSucceed(BookingCheckOutFeedback response) {
                        DialogTools.getInstance().dismissProgress(getActivity());
                        Log.e("NLPI_LOG", "getHywebCheckout getLend_status " + response.getLend_status());
                        Log.e("NLPI_LOG", "getHywebCheckout getOpen_box " + response.getOpen_box());
                        ((TextView) mView.findViewById(R.id.fragment_booking_info_checkout_due_date_content)).setText(response.geDuedate());
                        if (response.getLend_status().equals("1")) {
                            // An open_box of "1" replaces the default success text with the
                            // open-box message.
                            if (response.getOpen_box().equals("1")) {
                                checkOutSuccessTV.setText(getString(R.string.booking_info_checkout_success_content_open_box));
                            }
                            // The whitelist request is sent without waiting for its reply; a
                            // result other than "success" or a failed request changes the text.
                            NLPIApi.getInstance().getHywebWhiteList(getActivity(), bookStatusFeedback.getItem_identifier(), new NetworkManager.NetworkManagerListener<BookingWhiteListFeedback>() {
                                @Override
                                public void onSucceed(BookingWhiteListFeedback response) {
                                    if (!response.getResult().equals("success")) {
                                        checkOutSuccessTV.setText(getString(R.string.booking_info_checkout_success_whitelist_fail_content));
                                    }
                                }

                                @Override
                                public void onFail(String errorMsg, boolean isNeedLoginDialog) {
                                    Log.e("NLPI_LOG", "onFail" + errorMsg);
                                    checkOutSuccessTV.setText(getString(R.string.booking_info_checkout_success_whitelist_fail_content));
                                }
                            });
                            // The panels switch at once, so the whitelist reply may still change
                            // the success text after the success panel is visible.
                            checkOutRL.setVisibility(View.GONE);
                            checkOutSuccessRL.setVisibility(View.VISIBLE);
                        } else {
                            DialogTools.getInstance().showErrorMessage(getContext(), R.string.error_dialog_title_text_normal, response.getAF());
                            openFragmentPage(BookingErrorFragment.newInstance("borrow"),"fragment_tag_booking_error");
                        }
                    }

                    @Override
                    public void onFail(String errorMsg, boolean isNeedLoginDialog) {
                        DialogTools.getInstance().dismissProgress(getActivity());
                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, errorMsg);
                    }
                });
            }
        });

        // Posts event type 19; the page that reacts lives outside this fragment.
        mView.findViewById(R.id.fragment_booking_info_checkout_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        //繼續借書
        mView.findViewById(R.id.fragment_booking_info_checkout_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OmniEvent(43, ""));
            }
        });

        mView.findViewById(R.id.fragment_booking_info_checkout_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the user's borrowed list and opens it on top of this page, or sends the
                // user to login.
                getBorrowedDataAndOpenPage();
            }
        });

        // Renew confirm: note that the argument order differs from checkout (account, password,
        // then item id). A lend_status of "1" shows the success panel with the new due date; any
        // other value shows AF and opens the renew error page.
        mView.findViewById(R.id.fragment_booking_info_renew_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("NLPI_LOG",  "getHywebRenew "+borrowedData.getId());
                NLPIApi.getInstance().getHywebRenewV2(getActivity(),UserInfoManager.getInstance().getUserInfo(getActivity()).getAccountEncrypt(),
                        UserInfoManager.getInstance().getUserInfo(getActivity()).getPasswordEncrypt(),
                        borrowedData.getId(),new NetworkManager.NetworkManagerListener<BookingRenewFeedback>() {
                    @Override
                    public void onSucceed(BookingRenewFeedback response) {
                        DialogTools.getInstance().dismissProgress(getActivity());
                        if (response.getLend_status().equals("1")){
                            renewRL.setVisibility(View.GONE);
                            renewSuccessRL.setVisibility(View.VISIBLE);
                            returnDate.setText(response.getDue_date());
                        } else {
                            DialogTools.getInstance().showErrorMessage(getContext(), R.string.error_dialog_title_text_normal, response.getAF());
                            openFragmentPage(BookingErrorFragment.newInstance("renew"),"fragment_tag_booking_error");
                        }
                    }

                    @Override
                    public void onFail(String errorMsg, boolean isNeedLoginDialog) {
                        DialogTools.getInstance().dismissProgress(getActivity());
                        DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, errorMsg);
                    }
                });
            }
        });

        mView.findViewById(R.id.fragment_booking_info_renew_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining a renew just leaves this page by popping the back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mView.findViewById(R.id.fragment_booking_info_renew_homepage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });
        mView.findViewById(R.id.fragment_booking_info_borrowed_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts event type 45 from the renew success panel.
                EventBus.getDefault().post(new OmniEvent(45,""));
            }
        });

        mView.findViewById(R.id.fragment_booking_info_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mView.findViewById(R.id.fragment_booking_info_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        NetworkImageView networkImageView = (NetworkImageView) mView.findViewById(R.id.fragment_booking_info_niv);
        // The same placeholder drawable is used while loading and on error, so a missing or failed
        // cover looks the same.
        NetworkManager.getInstance().setNetworkImage(mContext, networkImageView, mResultData.getImageUrl(), R.mipmap.icon_book_no_pic, R.mipmap.icon_book_no_pic);

        ((TextView) mView.findViewById(R.id.fragment_booking_info_tv_book_title)).setText(getString(R.string.book_detail_info_text_book_name,mResultData.getHead()));
        ((TextView) mView.findViewById(R.id.fragment_booking_info_tv_author)).setText(getString(R.string.book_detail_info_text_author, mResultData.getText()));
        ((TextView) mView.findViewById(R.id.fragment_booking_info_tv_imprint)).setText(getString(R.string.book_detail_info_text_imprint, mResultData.getImprint()));
        ((TextView) mView.findViewById(R.id.fragment_booking_info_tv_isbn)).setText(getString(R.string.book_detail_info_text_isbn, mResultData.getIsbn()));

        mFavoriteTV = (TextView) mView.findViewById(R.id.fragment_booking_info_tv_favorite);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.fragment_booking_info_progress_bar);
        // Passing false refreshes the favorite button quietly, with no success or failure dialog;
        // the progress bar stays until the refresh finishes or the user is found to be logged out.
        updateBookLocationInfo(false);
        mFavoriteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFavorite();
            }
        });

        CardView cardView = (CardView) mView.findViewById(R.id.fragment_booking_info_cv);
        View bookContentLayout = mView.findViewById(R.id.fragment_booking_info_rl_content);
        ImageView shelfIV = (ImageView) mView.findViewById(R.id.fragment_booking_info_iv_shelf);
        // Sizes have to wait for layout because measured sizes are zero while the view is still
        // being created.
        setBookPicLayoutParams(bookContentLayout, shelfIV, cardView);

        return mView;
    }

    /**
     * Waits for the card's first global layout, removes the listener at once so the resize runs a
     * single time (setLayoutParams starts another layout pass), fixes the card's aspect ratio,
     * then chains the shelf positioning.
     */
    private void setBookPicLayoutParams(View bookContentLayout, ImageView shelfIV, CardView cardView){
        cardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                removeOnGlobalLayoutListener(cardView, this);
                FrameLayout.LayoutParams cardLayoutParams = (FrameLayout.LayoutParams) cardView.getLayoutParams();
                cardLayoutParams.width = cardView.getMeasuredWidth();
                // Integer math: a 210 px wide card becomes 210 * 140 / 105 = 280 px tall.
                cardLayoutParams.height = (cardView.getMeasuredWidth()) * bookPicHeightScale / bookPicWidthScale;
                cardView.setLayoutParams(cardLayoutParams);
                setShelfUnderPicLayoutParams(bookContentLayout, shelfIV, cardView);

            }
        });
    }

    /**
     * After the content area is laid out again with the resized card, the shelf image's top margin
     * is placed 15 dp below the content's height (plus 20 dp, minus 5 dp).
     */
    private void setShelfUnderPicLayoutParams(View bookContentLayout, ImageView shelfIV, CardView cardView){
        bookContentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                removeOnGlobalLayoutListener(bookContentLayout, this);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shelfIV.getLayoutParams();
                // At density 2 with content 500 px high, the top margin is 500 + 40 - 10 = 530 px.
                layoutParams.setMargins(0, bookContentLayout.getMeasuredHeight() + Tools.getInstance().dpToIntPx(mContext, 20) - Tools.getInstance().dpToIntPx(mContext, 5), 0, 0);
                shelfIV.setLayoutParams(layoutParams);
            }
        });
    }

    private void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener){
        view.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Favorite flow, logged-in users only. It loads the user's tag names by barcode and shows them
     * in a dialog. Picking a tag or typing a new one leads to a confirm dialog, then
     * saveCollection, and only after that succeeds, saveTagFavorite. Once the tag is saved, the
     * dialog closes, event 68 is posted and the favorite state is refreshed with a result message.
     */
    private void clickFavorite() {
        if(UserInfoManager.getInstance().isLoggedIn(getActivity())) {
            UserLoginInfo userLoginInfo = UserInfoManager.getInstance().getUserInfo(getActivity());
            NLPIApi.getInstance().getTagList(getActivity(), userLoginInfo.getBarcode(), new NetworkManager.NetworkManagerListener<TagListData[]>() {
                @Override
                public void onSucceed(TagListData[] data) {
                    // Rebuilt on every open; the adapter and the click handler use this same list,
                    // so a clicked position maps straight to its tag name.
                    tagList = new ArrayList<>();
                    for (TagListData tagListData : data) {
                        tagList.add(tagListData.getCate_name());
                    }

                    LayoutInflater li = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view1 = li.inflate(R.layout.dialog_tag_list, (ViewGroup) null);

                    ListView listView = (ListView) view1.findViewById(R.id.menu_list);
                    listView.setDividerHeight(0);
                    if (tagList != null) {
                        menuAdapter adapter = new menuAdapter(getActivity(), tagList);
                        listView.setAdapter(adapter);
                    }
                    // Sets the list's height to fit all its rows before the dialog is shown.
                    BookDetailInfoFragment.setListViewHeightBasedOnChildren(listView);

                    // Kept in a field so the nested save callbacks can dismiss it when the tag is
                    // saved.
                    tagDialog = new Dialog(getActivity());
                    tagDialog.setContentView(view1);
                    tagDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    tagDialog.show();

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            joinDialog = new AlertDialog.Builder(getActivity());
                            joinDialog.setTitle(R.string.dialog_title_text_note);
                            joinDialog.setMessage("加入「" + tagList.get(position) + "」?");
                            joinDialog.setPositiveButton(R.string.dialog_button_join, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The tag is saved only after the collection save succeeds; a
                                    // failed collection save is logged and shown to the user.
                                    NLPIApi.getInstance().saveCollection(getActivity(), MainActivity.hylibToken, mResultData.getIrn(), new NetworkManager.NetworkManagerListener<NormalBoolResponse>() {
                                        @Override
                                        public void onSucceed(NormalBoolResponse response) {
                                            Log.e("NLPI_LOG", "saveCollection response" + response);
                                            NLPIApi.getInstance().saveTagFavorite(getActivity(), MainActivity.hylibToken, mResultData.getIrn(), tagList.get(position), new NetworkManager.NetworkManagerListener<NormalBoolResponse>() {
                                                @Override
                                                public void onSucceed(NormalBoolResponse response) {
                                                    DialogTools.getInstance().dismissProgress(requireActivity());
                                                    tagDialog.dismiss();
                                                    EventBus.getDefault().post(new OmniEvent(68, ""));
                                                    // Refreshes with true so the user sees whether the
                                                    // book is now marked favorite.
                                                    updateBookLocationInfo(true);
                                                }

                                                @Override
                                                public void onFail(String errorMsg, boolean isNeedLoginDialog) {
                                                    DialogTools.getInstance().dismissProgress(getActivity());
                                                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, errorMsg);
                                                }
                                            });

                                        }

                                        @Override
                                        public void onFail(String errorMsg, boolean isNeedLoginDialog) {
                                            Log.e("NLPI_LOG", "saveCollection errorMsg" + errorMsg);
                                            DialogTools.getInstance().dismissProgress(getActivity());
                                            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, errorMsg);
                                        }
                                    });
                                }
                            });
                            joinDialog.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            joinDialog.show();

                        }
                    });

                    view1.findViewById(R.id.dialog_tag_list_new_tag_tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // New-tag dialog: a single-line EditText with 20 dp side padding in a
                            // dialog that cannot be cancelled. The text is read again at save
                            // time, and empty text is not rejected before it is sent.
                            int margin = BookDetailInfoFragment.dpToPx(20);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.dialog_tag_list_add_tag);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);

                            final EditText input = new EditText(getActivity());
                            input.setLayoutParams(layoutParams);
                            input.setLines(1);
                            input.setMaxLines(1);
                            builder.setView(input, margin, 0, margin, 0);

                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.dialog_button_join, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    joinDialog = new AlertDialog.Builder(getActivity());
                                    joinDialog.setTitle(R.string.dialog_title_text_note);
                                    joinDialog.setMessage("加入「" + input.getText().toString() + "」?");
                                    joinDialog.setPositiveButton(R.string.dialog_button_join, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Same two-step save as for an existing tag; a failure
                                            // in either step shows the error message.
                                            NLPIApi.getInstance().saveCollection(getActivity(), MainActivity.hylibToken, mResultData.getIrn(), new NetworkManager.NetworkManagerListener<NormalBoolResponse>() {
                                                @Override
                                                public void onSucceed(NormalBoolResponse response) {

                                                    NLPIApi.getInstance().saveTagFavorite(getActivity(), MainActivity.hylibToken, mResultData.getIrn(), input.getText().toString(), new NetworkManager.NetworkManagerListener<NormalBoolResponse>() {
                                                        @Override
                                                        public void onSucceed(NormalBoolResponse response) {
                                                            DialogTools.getInstance().dismissProgress(requireActivity());
                                                            tagDialog.dismiss();
                                                            EventBus.getDefault().post(new OmniEvent(68, ""));
                                                            updateBookLocationInfo(true);

                                                        }

                                                        @Override
                                                        public void onFail(String errorMsg, boolean isNeedLoginDialog) {
                                                            DialogTools.getInstance().dismissProgress(getActivity());
                                                            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, errorMsg);
                                                        }
                                                    });

                                                }

                                                @Override
                                                public void onFail(String errorMsg, boolean isNeedLoginDialog) {
                                                    DialogTools.getInstance().dismissProgress(getActivity());
                                                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, errorMsg);
                                                }
                                            });

                                        }
                                    });
                                    joinDialog.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    joinDialog.show();
                                }
                            });
                            builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            builder.show();
                        }
                    });

                }

                // Shows the error. When the message equals the invalid-user string, the local
                // login is also cleared.
                @Override
                public void onFail(String errorMsg, boolean isNeedLoginDialog) {
                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, errorMsg);
                    if (errorMsg.equals(getString(R.string.dialog_message_invalid_user))) {
                        UserInfoManager.getInstance().userLoggedout(getActivity());
                    }
                }
            });
        }
        else{
            // Not logged in: only a note dialog is shown and no request is made.
            DialogTools.getInstance().showErrorMessage(getContext(), R.string.dialog_title_text_note, R.string.dialog_message_no_login);
        }
    }

    /**
     * Refreshes the favorite button from a fresh search by IRN, using the device id and the server
     * login token. When logged out it only shows the button with its layout default text and makes
     * no request. isClickFavorite controls whether a result dialog follows.
     */
    private void updateBookLocationInfo(boolean isClickFavorite) {
        if (!UserInfoManager.getInstance().isLoggedIn(getActivity())) {
            mProgressBar.setVisibility(View.GONE);
            mFavoriteTV.setVisibility(View.VISIBLE);
            return;
        }

        String deviceId = NetworkManager.getInstance().getDeviceId(mContext);
        String serverLoginToken = UserInfoManager.getInstance().getUserInfo(getActivity()).getServerLoginToken();
        NLPIApi.getInstance().searchByIRN(getActivity(), mResultData.getIrn(), serverLoginToken, deviceId, new NetworkManager.NetworkManagerListener<SearchResultData>() {
            @Override
            public void onSucceed(SearchResultData response) {

                mProgressBar.setVisibility(View.GONE);
                mFavoriteTV.setVisibility(View.VISIBLE);
                // Set on any successful refresh, even when the state is the same, so onDestroy
                // always posts event 20 after a refresh has worked.
                mIsFavoriteStatusChanged = true;
                setFavoriteStatus(response);
                if (isClickFavorite) {
                    // Only the favorite flow passes true, and then one of two fixed note messages
                    // reports whether the book is now a favorite.
                    if (response.isFavorite()) {
                        DialogTools.getInstance().showErrorMessage(getContext(), R.string.dialog_title_text_note, "收藏成功");
                    } else {
                        DialogTools.getInstance().showErrorMessage(getContext(), R.string.dialog_title_text_note, "收藏失敗");
                    }
                }

            }

            @Override
            public void onFail(String errorMsg, boolean isNeedLoginDialog) {

                // After an error the page stays. If the message is the invalid-user string,
                // dismissing the dialog logs the user out and leaves this page.
                DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, errorMsg, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (errorMsg.equals(getString(R.string.dialog_message_invalid_user))) {
                            UserInfoManager.getInstance().userLoggedout(getActivity());
                            getActivity().getSupportFragmentManager().popBackStack();
                        }

                    }
                });
            }
        });
    }

    private void setFavoriteStatus(SearchResultData response) {
        // Text and left icon both follow isFavorite, so a filled icon always goes with the
        // in-favorite label.
        mFavoriteTV.setText(response.isFavorite() ? R.string.book_detail_info_page_btn_in_favorite : R.string.book_detail_info_page_btn_favorite);
        mFavoriteTV.setCompoundDrawablesWithIntrinsicBounds(response.isFavorite() ? R.drawable.icon_favorite_solid : R.drawable.icon_favorite_hollow, 0, 0, 0);

    }
    @Override
    public void onClickNavigate(BookLocationInfo info) {
        mBookLocationInfo = info;
        LocationApi.getInstance().getBookNavigationRoute(getActivity(), mBookLocationInfo.getLocatedCode(),
                mBookLocationInfo.getSubLocatedCode(), mBookLocationInfo.getClassStr(), NLPIText.START_LOCATION_LAT, NLPIText.START_LOCATION_LNG,
                mBookLocationInfo.getSfx(), mBookLocationInfo.getCol(), "1", mBookLocationInfo.isReserved() ? "Y" : "N",
                "normal", new NetworkManager.NetworkManagerListener<BookNavigationRoute>() {
                    @Override
                    public void onSucceed(BookNavigationRoute response) {
                        // A route is shown only when the result is the string "true" and the page
                        // is still active; otherwise the progress dialog closes and a parse-error
                        // message appears.
                        if (response.getResult() != null && response.getResult().equals("true") && mIsActive) {
                            NaviDialogFragment.Companion.newInstance(response, mBookLocationInfo, mResultData)
                                    .show(requireActivity().getSupportFragmentManager(), "NaviDialogFragment");
                        } else {
                            DialogTools.getInstance().dismissProgress(getActivity());
                            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal,
                                    R.string.error_dialog_title_text_json_parse_error);
                        }

                    }

                    @Override
                    public void onFail(String errorMsg, boolean isNeedLoginDialog) {
                        DialogTools.getInstance().dismissProgress(getActivity());
                        DialogTools.getInstance().showErrorMessage(getActivity(), getString(R.string.error_dialog_title_text_normal),
                                TextUtils.isEmpty(errorMsg) ? getString(R.string.error_dialog_title_text_json_parse_error) : errorMsg);
                    }
                });
    }

    /**
     * Quits the looper thread and removes the pending runnable, then nulls both so a later start
     * builds new ones; doing nothing when both are null makes it safe to call on every pause.
     */
    private void stopThread() {
        if (mHandlerThread != null) {
            mHandlerThread.interrupt();
            mHandlerThread.quit();
            mHandlerThread = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
    }

    private void startWaitingLocation() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("record_timer_thread");
        }
        mHandlerThread.start();

        if (mHandler == null) {
            mHandler = new Handler(mHandlerThread.getLooper());
        }
        mHandler.postDelayed(mRunnable, 3000);

    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            count++;
            if (mLastLocation != null) {
                stopThread();
                String userFloorPlanId = DataCacheManager.getInstance().getUserCurrentFloorPlanId();
                String buildingId = DataCacheManager.getInstance().getBuildingIdByFloorPlanId(getActivity(), userFloorPlanId);

                if (!TextUtils.isEmpty(buildingId)) {
                    BuildingFloor floor = DataCacheManager.getInstance().getBuildingFloor(getActivity(), buildingId, userFloorPlanId);
                    getBookRoute(mLastLocation.getLatitude(), mLastLocation.getLongitude(), floor.getNumber(),true);
                } else {
                    //取得書位置路線
                    getBookRoute(NLPIText.START_LOCATION_LAT, NLPIText.START_LOCATION_LNG, "1",false);
                }
            } else if (count >= 2){
                stopThread();
                getBookRoute(NLPIText.START_LOCATION_LAT, NLPIText.START_LOCATION_LNG, "1",false);
            } else {
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(this, 3000);
            }
        }
    };

    /**
     * Uses the cached current floor plan to find a building. With no building or no location, it
     * falls back to the fixed coordinates on floor "1" with isInBuilding false. Otherwise it uses
     * the location and the cached floor number, and passes true.
     */
    private void onGetLastLocation(Location lastLocation) {
        String userFloorPlanId = DataCacheManager.getInstance().getUserCurrentFloorPlanId();
        String buildingId = DataCacheManager.getInstance().getBuildingIdByFloorPlanId(getActivity(), userFloorPlanId);

        Log.e("NLPI_LOG", "is indoor : " + mIsIndoor + ", userFloorPlanId : " + userFloorPlanId);
        if (TextUtils.isEmpty(buildingId) || lastLocation == null) {
            //取得書位置路線
            getBookRoute(NLPIText.START_LOCATION_LAT, NLPIText.START_LOCATION_LNG, "1",false);
        } else {
            BuildingFloor floor = DataCacheManager.getInstance().getBuildingFloor(getActivity(), buildingId, userFloorPlanId);
            Log.e("NLPI_LOG", "userFloorPlanId : " + userFloorPlanId + ", floor level : " + floor.getNumber()
                    + "\nlat : " + lastLocation.getLatitude() + ", lng : " + lastLocation.getLongitude());

            getBookRoute(lastLocation.getLatitude(), lastLocation.getLongitude(), floor.getNumber(),true);
        }
    }

    /**
     * Needs mBookLocationInfo, which only onClickNavigate sets. The request is posted through
     * runOnUiThread, so it can be called from a background handler thread. A route whose result is
     * "true", received while active, replaces the content of the page's container with
     * NaviFragment, passing the start point and whether it lies in a building.
     */
    private void getBookRoute(double lastLat, double lastLng, String floor,boolean isInBuilding) {
        Log.e("NLPI_LOG", "getBookRoute lat : " + lastLat + ", lng : " + lastLng + ", floorLevel : " + floor);
        Log.e("NLPI_LOG", "loc_code : " + mBookLocationInfo.getLocatedCode() + ", subloc_code : " + mBookLocationInfo.getSubLocatedCode()
                + "\nclass : " + mBookLocationInfo.getClassStr() + ", sfx : " + mBookLocationInfo.getSfx() + ", col : " + mBookLocationInfo.getCol());

        //取得書位置路線
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocationApi.getInstance().getBookNavigationRoute(getActivity(),
                        mBookLocationInfo.getLocatedCode(), mBookLocationInfo.getSubLocatedCode(), mBookLocationInfo.getClassStr(),
                        lastLat, lastLng, mBookLocationInfo.getSfx(),
                        mBookLocationInfo.getCol(), floor,
                        mBookLocationInfo.isReserved() ? "Y" : "N", "normal", new NetworkManager.NetworkManagerListener<BookNavigationRoute>() {
                            @Override
                            public void onSucceed(BookNavigationRoute response) {
                                if (response.getResult() != null && response.getResult().equals("true") && mIsActive) {
                                    // Replacing, not adding, means the navigation page takes the
                                    // place of whatever is currently in this page's container.
                                    AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(), R.id.fragment_booking_info_fl, NaviFragment.newInstanceWithDestination
                                            (mResultData.getHead(), mResultData.getImageUrl(),mBookLocationInfo, response, new LatLng(lastLat, lastLng), isInBuilding), "fragment_tag_navi");
                                } else {
                                    DialogTools.getInstance().dismissProgress(getActivity());
                                    DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, R.string.error_dialog_title_text_json_parse_error);
                                }

                            }

                            @Override
                            public void onFail(String errorMsg, boolean isNeedLoginDialog) {
                                DialogTools.getInstance().dismissProgress(getActivity());
                                DialogTools.getInstance().showErrorMessage(getActivity(), getString(R.string.error_dialog_title_text_normal),
                                        TextUtils.isEmpty(errorMsg) ? getString(R.string.error_dialog_title_text_json_parse_error) : errorMsg);
                            }
                        });
            }
        });
    }

    private void openFragmentPage(Fragment fragment, String tag) {
        // Adds the page into this fragment's own container, so this page stays underneath and back
        // returns to it.
        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.fragment_booking_info_fl, fragment, tag);
    }

    /**
     * When logged in, fetches the borrowed list with encrypted credentials and opens it only if
     * the page is still active. When logged out, it shows a note and opens the login page once
     * that note is dismissed.
     */
    private void getBorrowedDataAndOpenPage() {
        if (UserInfoManager.getInstance().isLoggedIn(getActivity())) {
            UserLoginInfo loginInfo = UserInfoManager.getInstance().getUserInfo(getActivity());
            NLPIApi.getInstance().getUserBorrowedV2(getActivity(), loginInfo.getAccountEncrypt(), loginInfo.getPasswordEncrypt(),
                    new NetworkManager.NetworkManagerListener<BorrowData[]>() {
                        @Override
                        public void onSucceed(BorrowData[] response) {
                            if (mIsActive) {
                                openFragmentPage(BorrowedBooksFragment.Companion.newInstance(response), BorrowedBooksFragment.Companion.getTAG());
                            }
                        }

                        @Override
                        public void onFail(String errorMsg, boolean isNeedLoginDialog) {
                            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, errorMsg);
                        }
                    });
        } else {
            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.dialog_title_text_note, R.string.dialog_message_no_login, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    openFragmentPage(LoginFragment.newInstance(), "fragment_tag_login");
                }
            });
        }
    }

    /**
     * Returns true only for a 10-character id (one letter, then 1 or 2, then eight digits) whose
     * last digit passes the check below.
     */
    private boolean checkCardId(String ID) {
        String re = "[a-zA-Z][1-2][0-9]{8}";
        if (!ID.matches(re)) {
            return false;
        }
        ID = ID.toUpperCase();
        int[] id_checksum = {1, 10, 19, 28, 37, 46, 55, 64, 39, 73, 82, 2, 11, 20, 48, 29, 38, 47, 56, 65, 74, 83, 21, 3, 12, 30};
        char letter[] = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
        int remainder = 0, checkSum = 0, multiplication = 8;
        // binarySearch works because the letter array is sorted A to Z, and toUpperCase together
        // with the regex makes sure the first character is in it.
        remainder = id_checksum[Arrays.binarySearch(letter, ID.charAt(0))];
        int i;
        // The digits at indexes 1 to 9 get weights 8 down to 0, so the last digit adds nothing to
        // the sum and is only compared afterwards.
        for (i = 1; i < 10; i++) {
            checkSum += Integer.parseInt(Character.toString(ID.charAt(i))) * multiplication;
            multiplication--;
        }
        // For example, a total of 127 leaves remainder 7, so the last digit must be 3; a total of
        // 130 leaves 0, and (10 - 0) % 10 requires a last digit of 0.
        remainder = (checkSum + remainder) % 10;
        return Integer.parseInt(Character.toString(ID.charAt(9))) == (10 - remainder) % 10;
    }

    /**
     * Adapter for the tag dialog: one row per tag name, with the position used as the item id.
     */
    class menuAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        Context context;
        List<String> data;

        menuAdapter(Context context, List<String> data) {
            this.context = context;
            this.data = data;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View decorView, ViewGroup viewGroup) {
            // Reuses a recycled row view when the list passes one in, and inflates a new row only
            // when it is null.
            if (decorView == null)
                decorView = inflater.inflate(R.layout.item_menu_list, null);

            TextView title = (TextView) decorView.findViewById(R.id.item_menu_list_title);
            title.setText(data.get(i));

            return decorView;
        }
    }


}
