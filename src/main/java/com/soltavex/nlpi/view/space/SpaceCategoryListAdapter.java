/*
 * Binds each ResourceCategory to a row showing its English or local name, chosen by the
 * LocaleManager language, and forwards a tapped row's position and category to the listener. The
 * caller's list is held by reference, so getItemCount always reflects that list's current size,
 * although this adapter calls no notify method when the list changes.
 */
package com.soltavex.nlpi.view.space;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.LocaleManager;
import com.soltavex.nlpi.module.space.ResourceCategory;

import java.util.ArrayList;

public class SpaceCategoryListAdapter extends RecyclerView.Adapter<SpaceCategoryListAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<ResourceCategory> mResourceCategory;
    private RCListAdapterListener mListener;

    public SpaceCategoryListAdapter(Context context, ArrayList<ResourceCategory> resourceCategory,
                                    RCListAdapterListener listener) {
        mContext = context;
        mResourceCategory = resourceCategory;
        mListener = listener;
    }

    public interface RCListAdapterListener {
        void onItemClicked(int position, ResourceCategory resourceCategory);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_with_right_arrow, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The category is captured as final so the click listener reports the item bound here.
        final ResourceCategory resourceCategory = mResourceCategory.get(position);



        // A language containing "en" shows getEngName; any other language shows getName.
        if (LocaleManager.getLanguage(mContext).contains("en")){
            holder.title.setText(resourceCategory.getEngName());
        } else {
            holder.title.setText(resourceCategory.getName());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when no listener was supplied.
                if (null != mListener) {
                    // Position is the one captured at bind time, not re-read when the tap happens.
                    mListener.onItemClicked(position, resourceCategory);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return mResourceCategory.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView title;

        public ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.item_with_right_arrow_tv_title);
        }
    }
}
