/*
 * Shows each holding location of a book as a list row with its library, area, call code and
 * status, plus a navigate button and an action button. onBindViewHolder sets each button's colour
 * and label from the row's flags and attaches click handlers that re-check the same flags.
 * Navigate taps go to the listener. Hold and retrieval taps check the login state, store the
 * tapped row in the static holdPosition and post an OmniEvent. Login, booking-error and web pages
 * are added over the detail container through openFragmentPage.
 */
package com.soltavex.nlpi.view.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.booking.BookingUserStatusFeedback;
import com.soltavex.nlpi.module.search.BookLocationInfo;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.WebViewFragment;
import com.soltavex.nlpi.view.booking.BookingErrorFragment;
import com.soltavex.nlpi.view.user_info.login.LoginFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BookLocationAdapter extends RecyclerView.Adapter<BookLocationAdapter.ViewHolder> {
    private Context mContext;
    private List<BookLocationInfo> mLocationInfo;
    /**
     * Static, so every adapter instance shares it. It is set to the tapped row's position just
     * before a hold or retrieval event is posted, so whoever receives the event can read which row
     * it came from. It keeps that value until the next such tap.
     */
    public static int holdPosition;

    /**
     * May be null; navigate taps are then ignored.
     */
    private BookLocationListener mListener;

    public interface BookLocationListener {
        public void onClickNavigate(BookLocationInfo info);
    }

    /**
     * The context must be a FragmentActivity, because the click handlers cast it to Activity for
     * login and network calls and to FragmentActivity for opening pages. The list is stored as
     * given.
     */
    public BookLocationAdapter(Context context, List<BookLocationInfo> list, BookLocationListener listener) {
        mContext = context;
        mLocationInfo = list;
        mListener = listener;
    }

    /**
     * Replaces the whole list and rebinds every row; no per-item change is computed.
     */
    public void updateAdapter(List<BookLocationInfo> list) {
        mLocationInfo = list;
        notifyDataSetChanged();
    }

    @Override
    public BookLocationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_book_located_info, parent, false);
        return new BookLocationAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The list must not be null, or this throws.
        return mLocationInfo.size();
    }

    @Override
    public void onBindViewHolder(BookLocationAdapter.ViewHolder holder, int position) {
        BookLocationInfo info = mLocationInfo.get(position);

        holder.locatedLibraryTV.setText(info.getLocated());
        holder.locatedAreaTV.setText(info.getSubLocated());
        holder.idTV.setText(info.getSearchingCode());

        // The raw status is set first, so it stays visible for non-English locales or when no
        // mapping below matches.
        holder.borrowedStatusTV.setText(info.getStatus());

        // translate the status text for English
        if (LocaleManager.getLanguage(mContext).contains("en")) {
            // Exact matches only; a status not listed leaves the raw text in place.
            switch (info.getStatus()) {
                case "借閱中":
                    holder.borrowedStatusTV.setText("Checked-out");
                    break;
                case "不外借":
                    holder.borrowedStatusTV.setText("Library use only");
                    break;
                case "預約中":
                    holder.borrowedStatusTV.setText("Reserved");
                    break;
                case "在架":
                    holder.borrowedStatusTV.setText("Available");
                    break;
                case "轉移館所中":
                    holder.borrowedStatusTV.setText("Transit");
                    break;
            }

            // These substring checks run after the switch and override its result, and the first
            // marker found wins. For example, a status containing the "展示中" marker ends up as
            // "Library use only" even if the switch already set something else.
            if (info.getStatus().contains("展示中")) {
                holder.borrowedStatusTV.setText("Library use only");
            }  else if (info.getStatus().contains("不可外借")){
                holder.borrowedStatusTV.setText("Not for Circulation");
            } else if (info.getStatus().contains("待移送他館")){
                holder.borrowedStatusTV.setText("Transit");
            } else if (info.getStatus().contains("已被外借")){
                holder.borrowedStatusTV.setText("Checked-out");
            } else if (info.getStatus().contains("已被預約")){
                holder.borrowedStatusTV.setText("Reserved");
            }
        }

        // set navigate button state
        if (info.isNaviable()
                && (!info.getSubLocatedCode().equals("302")
                    || (info.getSubLocatedCode().equals("302") && info.isOnShelf()))) {
            // The condition reduces to: navigable, and either the sub-location is not "302" or the
            // item is on shelf. For example, a navigable item in "302" that is off shelf gets the
            // gray background.
            holder.navigateTV.setBackgroundResource(R.drawable.selector_round_rectangle_olive_green_bg);
        } else {
            holder.navigateTV.setBackgroundResource(R.drawable.solid_round_rectangle_gray_9b_with_shadow);
        }

        holder.navigateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This repeats the rule used for the background, so a gray button never reaches
                // the listener.
                if (mListener != null && info.isNaviable()) {
                    if (info.getSubLocatedCode().equals("302")) {
                        // special case: in 302 the book is navigable only when it is on shelf
                        if(info.isOnShelf()) {
                            mListener.onClickNavigate(info);
                        }
                    } else {
                        mListener.onClickNavigate(info);
                    }
                }
            }
        });

        // hold / retrieval / magazine link button state
        if (info.getSubLocatedCode().equals("203")) {
            // Sub-location "203" disables and grays the button whatever the hold and retrieval
            // flags say.
            holder.holdTV.setEnabled(false);
            holder.holdTV.setText(holder.holdDefaultText);
            holder.holdTV.setBackgroundResource(R.drawable.solid_round_rectangle_gray_9b_with_shadow);
        } else {
            holder.holdTV.setEnabled(true);
            // The order is hold, then retrieval, then link, and the first flag equal to "1"
            // decides colour and label. With reserve "3", the label becomes the hold text followed
            // by "(3)".
            if(info.getCan_hold().equals("1")){
                holder.holdTV.setBackgroundResource(R.drawable.solid_round_rectangle_orange_with_shadow);
                holder.holdTV.setText(mContext.getResources().getString(R.string.book_detail_info_page_btn_hold) + "(" + info.getReserve() +")");
            } else if(info.getCan_retrieval().equals("1")){
                holder.holdTV.setBackgroundResource(R.drawable.solid_round_rectangle_blue_with_shadow);
                holder.holdTV.setText(R.string.book_detail_info_page_btn_retrieval);
            }  else if (null != info.getAp_id()) {
                holder.holdTV.setText(R.string.book_detail_info_page_btn_link);
                if (null != info.getMs_magazine_url() && !info.getMs_magazine_url().isEmpty()) {
                    holder.holdTV.setBackgroundResource(R.drawable.solid_round_rectangle_purple_with_shadow);
                } else {
                    holder.holdTV.setBackgroundResource(R.drawable.solid_round_rectangle_gray_9b_with_shadow);
                }
            } else {
                holder.holdTV.setText(holder.holdDefaultText);
                holder.holdTV.setBackgroundResource(R.drawable.solid_round_rectangle_gray_9b_with_shadow);
            }
        }

        holder.holdTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click uses the same hold-then-retrieval order but checks neither "203" nor
                // ap_id, so the last branch opens the magazine URL whenever one is present.
                if(info.getCan_hold().equals("1")){
                    if(UserInfoManager.getInstance().isLoggedIn((Activity) mContext)) {
                        // Asks the server for the user's patron status using the stored encrypted
                        // account and password.
                        NLPIApi.getInstance().getHywebUserStatusV2((Activity) mContext, UserInfoManager.getInstance().getUserInfo((Activity) mContext).getAccountEncrypt(), UserInfoManager.getInstance().getUserInfo((Activity) mContext).getPasswordEncrypt(), new NetworkManager.NetworkManagerListener<BookingUserStatusFeedback>() {
                            @Override
                            public void onSucceed(BookingUserStatusFeedback bookingUserStatusFeedback) {
                                DialogTools.getInstance().dismissProgress(mContext);
                                // Only a non-null, empty patron status lets the hold go ahead: the
                                // row is stored and event 44 is posted. Any other value, including
                                // null, shows the AF message and opens the booking error page.
                                if (bookingUserStatusFeedback.getPatron_status() != null && bookingUserStatusFeedback.getPatron_status().equals("")) {
                                    holdPosition = position;
                                    EventBus.getDefault().post(new OmniEvent(44, ""));
                                } else {
                                      DialogTools.getInstance().showErrorMessage(mContext, R.string.error_dialog_title_text_normal, bookingUserStatusFeedback.getAF());
                                    openFragmentPage(BookingErrorFragment.newInstance("borrow"), "fragment_tag_booking_error");
                                }
                            }

                            // A failed status request shows nothing.
                            @Override
                            public void onFail(String s, boolean b) {}
                        });
                    } else {
                        // When the user is not logged in, a note dialog is shown and the login
                        // page opens only after it is dismissed.
                        DialogTools.getInstance().showErrorMessage(mContext, R.string.dialog_title_text_note, R.string.dialog_message_no_login, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                openFragmentPage(LoginFragment.newInstance(), "fragment_tag_login");
                            }
                        });
                    }
                } else if(info.getCan_retrieval().equals("1")){
                    if(UserInfoManager.getInstance().isLoggedIn((Activity) mContext)) {
                        // The position is stored before either event is posted so the receiver
                        // sees it. A for_mainlibrary value of "Y" selects event 60; any other
                        // value selects 59.
                        holdPosition = position;
                        if(info.getFor_mainlibrary().equals("Y")){
                            EventBus.getDefault().post(new OmniEvent(60, ""));
                        } else {
                            EventBus.getDefault().post(new OmniEvent(59, ""));
                        }
                    } else {
                        DialogTools.getInstance().showErrorMessage(mContext, R.string.dialog_title_text_note, R.string.dialog_message_no_login, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                openFragmentPage(LoginFragment.newInstance(), "fragment_tag_login");
                            }
                        });
                    }
                } else {
                    // link to ms_magazine_url if present
                    if (null != info.getMs_magazine_url() && !info.getMs_magazine_url().isEmpty())
                        openFragmentPage(WebViewFragment.newInstance("", info.getMs_magazine_url()), "fragment_tag_web_view_fragment");
                }
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView locatedLibraryTV;
        protected TextView locatedAreaTV;
        protected TextView idTV;
        protected TextView borrowedStatusTV;
        protected TextView navigateTV;
        protected TextView holdTV;
        protected CharSequence holdDefaultText;

        public ViewHolder(View view) {
            super(view);
            // Views are looked up once per holder and reused when the row is rebound.
            locatedLibraryTV     = (TextView) view.findViewById(R.id.item_book_located_info_tv_library);
            locatedAreaTV        =(TextView) view.findViewById(R.id.item_book_located_info_tv_area);
            idTV                 = (TextView) view.findViewById(R.id.item_book_located_info_tv_id);
            borrowedStatusTV     = (TextView) view.findViewById(R.id.item_book_located_info_tv_borrowed_status);
            navigateTV           = (TextView) view.findViewById(R.id.item_book_located_info_tv_navigate);
            holdTV               = (TextView) view.findViewById(R.id.item_book_located_info_tv_hold);
            holdDefaultText      = holdTV.getText();
        }
    }

    /**
     * Adds the page into fragment_book_detail_info_fl of the hosting activity, so the context must
     * be a FragmentActivity whose layout contains that container.
     */
    private void openFragmentPage(Fragment fm, String tag){
        AnimationFragmentManager.getInstance().addFragmentPage((FragmentActivity) mContext, R.id.fragment_book_detail_info_fl, fm, tag);
    }
}
