/*
 * Binds an array of FairBook items to RecyclerView rows, each showing a cover loaded over the
 * network, the book name and the author. The owning screen passes in the array and a listener. Row
 * clicks go to that listener along with the bound position and item. The array is only read.
 */
package com.soltavex.nlpi.view.book_fairs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.module.book_fairs.FairBook;
import com.soltavex.nlpi.network.NetworkManager;

public class BookFairsListAdapter extends RecyclerView.Adapter<BookFairsListAdapter.ViewHolder> {
    //Interface
    public interface BookFairsListAdapterListener {
        void onItemClicked(int position, FairBook fairBook);
    }

    //Private variable
    private Context mContext;
    /**
     * Read by index when binding and by length in getItemCount, so it must be non-null or both
     * throw.
     */
    private FairBook[] mFairBooks;
    /**
     * May be null, in which case row clicks do nothing.
     */
    private BookFairsListAdapterListener mListener;

    //Override method
    public BookFairsListAdapter(Context context, FairBook[] fairBooks, BookFairsListAdapterListener listener) {
        mContext = context;
        mFairBooks = fairBooks;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so the item layout's own layout params apply
        // and RecyclerView adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_book_fair, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final FairBook fairBook = mFairBooks[position];
        // Passes icon_book_no_pic for both fallback image arguments.
        NetworkManager.getInstance().setNetworkImage(mContext, holder.iconNIV, fairBook.getImage(),
                R.mipmap.icon_book_no_pic, R.mipmap.icon_book_no_pic);
        holder.bookTitleTV.setText(fairBook.getName());
        holder.authorTV.setText(fairBook.getAuthor());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Reports the position captured when this row was bound, together with that
                    // row's item.
                    mListener.onItemClicked(position, fairBook);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFairBooks.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        protected NetworkImageView iconNIV;
        protected TextView bookTitleTV;
        protected TextView authorTV;

        public ViewHolder(View view) {
            super(view);
            iconNIV = (NetworkImageView) view.findViewById(R.id.item_book_fair_niv);
            bookTitleTV = (TextView) view.findViewById(R.id.item_book_fair_tv_book_title);
            authorTV = (TextView) view.findViewById(R.id.item_book_fair_tv_author);
        }
    }
}
