/*
 * Binds an array of search results into rows with a cover image, a heading and a text line, and
 * reports taps to a listener. The list is held by reference and replaced wholesale through
 * updateDate.
 */
package com.soltavex.nlpi.view.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.module.search.SearchResultData;
import com.soltavex.nlpi.network.NetworkManager;

import java.util.ArrayList;

public class SearchResultListAdapter extends RecyclerView.Adapter<SearchResultListAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<SearchResultData> mResultData;
    private SearchResultListAdapterListener mListener;

    public interface SearchResultListAdapterListener {
        public void onItemClicked(int index, SearchResultData data);
    }

    public SearchResultListAdapter(Context context, ArrayList<SearchResultData> arrayList, SearchResultListAdapterListener listener) {
        mContext = context;
        mResultData = arrayList;
        mListener = listener;
    }

    /**
     * Swaps in a new list and rebinds every row.
     */
    public void updateDate(ArrayList<SearchResultData> arrayList) {
        mResultData = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public SearchResultListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_result, parent,false);
        return new SearchResultListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchResultListAdapter.ViewHolder holder, int position) {
        final SearchResultData data = mResultData.get(position);

        // The no-picture icon is used both while the image loads and when it fails.
        NetworkManager.getInstance().setNetworkImage(mContext, holder.iconNIV, data.getImageUrl(), R.mipmap.icon_book_no_pic, R.mipmap.icon_book_no_pic);
        holder.bookTitleTV.setText(data.getHead());
        holder.authorTV.setText(data.getText());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row index and its data, and does nothing when no listener was given.
                if (mListener != null)
                    mListener.onItemClicked(position, data);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null, or this throws.
        return mResultData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        protected NetworkImageView iconNIV;
        protected TextView bookTitleTV;
        protected TextView authorTV;

        public ViewHolder(View view) {
            super(view);
            iconNIV     = view.findViewById(R.id.item_search_result_niv);
            bookTitleTV = view.findViewById(R.id.item_search_result_tv_book_title);
            authorTV    = view.findViewById(R.id.item_search_result_tv_author);
        }
    }
}
