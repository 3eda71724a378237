/*
 * Renders each borrow record as a row showing the book name, a status label whose background
 * colour marks urgency, and a remaining-days or overdue-days text. The constructor keeps the given
 * list reference rather than a copy, so getItemCount and onBindViewHolder read whatever that list
 * holds when they run. onCreateViewHolder inflates a row, the ViewHolder caches its three
 * TextViews once, and onBindViewHolder only sets text and backgrounds on them.
 */
package com.soltavex.nlpi.view.user_info.borrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.module.user_info.borrow.BorrowData;

import java.util.List;

public class BorrowedHistoryAdapter extends RecyclerView.Adapter<BorrowedHistoryAdapter.ViewHolder> {

    public Context mContext;
    public List<BorrowData> mBorrowData;

    public BorrowedHistoryAdapter (Context context, List<BorrowData> borrowData) {
        this.mContext = context;
        this.mBorrowData = borrowData;
    }

    @Override
    public BorrowedHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_borrowed_info, viewGroup, false);
        return new BorrowedHistoryAdapter.ViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return mBorrowData.size();
    }

    /**
     * Looks up the three TextViews once per inflated row, so each rebind of a recycled row skips
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView bookNameTV;
        protected TextView remainingTypeTV;
        protected TextView remainingDateTV;

        public ViewHolder(View view) {
            super(view);
            bookNameTV = (TextView)view.findViewById(R.id.item_borrowed_book_tv_book_name);
            remainingTypeTV = (TextView)view.findViewById(R.id.item_borrowed_info_tv_remaining_type);
            remainingDateTV = (TextView)view.findViewById(R.id.item_borrowed_info_tv_remaining_date);
        }

    }

    @Override
    public void onBindViewHolder(BorrowedHistoryAdapter.ViewHolder viewHolder, int position) {
        BorrowData data = mBorrowData.get(position);
        // These defaults are always overwritten, because the if/else chain below covers every
        // possible int.
        int alertRes = 0;
        String remainingType = "";
        String remainingDate = "";
        int remainingDays = data.getRemainingDays();
        // The branch order decides the status: more than 3 days is "not yet", exactly 0 is
        // "today", negative is "expired", and only 1 to 3 reach the final "soon" branch. For
        // example, 5 gives gray with "5", and 2 gives olive green with "2".
        if (data.getRemainingDays() > 3) {
            alertRes = R.drawable.solid_round_rectangle_gray_9b;
            remainingType = mContext.getString(R.string.borrowed_history_page_type_not_yet);
            remainingDate = mContext.getString(R.string.borrowed_history_page_text_remaining_days, remainingDays);
        } else if (data.getRemainingDays() == 0) {
            alertRes = R.drawable.solid_round_rectangle_red;
            remainingType = mContext.getString(R.string.borrowed_history_page_type_today);
            // On the due day the day-count text is formatted with 1, not with the stored 0.
            remainingDate = mContext.getString(R.string.borrowed_history_page_text_remaining_days, 1);
        } else if (data.getRemainingDays() < 0) {
            alertRes = R.drawable.solid_round_rectangle_item_orange;
            remainingType = mContext.getString(R.string.borrowed_history_page_type_expired);
            // The count is negated so that overdue days show as a positive number; for example, -4
            // is shown as 4.
            remainingDate = mContext.getString(R.string.borrowed_history_page_text_expired_days, remainingDays * -1);
        } else {
            alertRes = R.drawable.solid_round_rectangle_olive_green;
            remainingType = mContext.getString(R.string.borrowed_history_page_type_soon);
            remainingDate = mContext.getString(R.string.borrowed_history_page_text_remaining_days, remainingDays);
        }
        viewHolder.bookNameTV.setText(data.getBookName());
        viewHolder.remainingTypeTV.setText(remainingType);
        // The drawable chosen above becomes the label's background, which is how the colour
        // follows the status.
        viewHolder.remainingTypeTV.setBackgroundResource(alertRes);
        viewHolder.remainingDateTV.setText(remainingDate);
    }
}
