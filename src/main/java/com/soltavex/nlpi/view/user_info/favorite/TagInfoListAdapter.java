/*
 * Lists the books in one collection tag, each row showing a cover image, title and author. A tap
 * is forwarded to the listener. A long press in any category other than "0" opens a confirm
 * dialog; on delete, the adapter calls removeCollectionTag, fetches the tag's books again with
 * getTagInfo, swaps them in through updateAdapter, and posts an OmniEvent of type 51 with the new
 * count. mContext is cast to Activity for the user lookup and both API calls, so the adapter must
 * be built with an Activity context.
 */
package com.soltavex.nlpi.view.user_info.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.user_info.UserLoginInfo;
import com.soltavex.nlpi.module.user_info.favorite.AddTagData;
import com.soltavex.nlpi.module.user_info.favorite.TagInfoData;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;

import org.greenrobot.eventbus.EventBus;

public class TagInfoListAdapter extends RecyclerView.Adapter<TagInfoListAdapter.ViewHolder> {

    /**
     * getItemCount reads this array's length directly, so it must never be null. The array is
     * replaced as a whole, never edited in place.
     */
    private TagInfoData[] mTagInfoData;
    private Context mContext;

    public interface TagInfoListAdapterListener {
        void onClickItem(TagInfoData data);
    }

    private TagInfoListAdapterListener mListener;
    /**
     * A new builder is created on every long press, and this field holds only the latest one.
     */
    private AlertDialog.Builder removeDialog;

    /**
     * This category id is passed to both the removal call and the refresh call. The value "0"
     * turns off removal.
     */
    private String cate_id;

    /**
     * Replaces the data and redraws every row. The delete flow calls this with the list it fetched
     * again from the server.
     */
    public void updateAdapter(TagInfoData[] data) {
        mTagInfoData = data;
        notifyDataSetChanged();
    }

    public TagInfoListAdapter(Context context, TagInfoData[] tagInfoData, String cateId, TagInfoListAdapterListener listener) {
        this.mContext = context;
        this.mTagInfoData = tagInfoData;
        this.cate_id = cateId;
        this.mListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private NetworkImageView iconNIV;
        private TextView bookNameTV;
        private TextView authorTV;


        private ViewHolder(View view) {
            super(view);
            iconNIV = view.findViewById(R.id.item_favorite_info_niv);
            bookNameTV = view.findViewById(R.id.item_favorite_info_tv_book_title);
            authorTV = view.findViewById(R.id.item_favorite_info_tv_author);
        }

    }

    @Override
    public TagInfoListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_favorite_info, viewGroup, false);
        return new TagInfoListAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mTagInfoData.length;
    }

    @Override
    public void onBindViewHolder(TagInfoListAdapter.ViewHolder viewHolder, int position) {
        final TagInfoData data = mTagInfoData[position];

        // Loads the cover from the book's image URL through NetworkManager. The same no-picture
        // icon is passed for both fallback image arguments.
        NetworkManager.getInstance().setNetworkImage(mContext,
                viewHolder.iconNIV,
                data.getBookImg(),
                R.mipmap.icon_book_no_pic,
                R.mipmap.icon_book_no_pic);

        viewHolder.bookNameTV.setText(data.getTitle());
        viewHolder.authorTV.setText(data.getAuthor());
        // The listener captures this row's record at bind time, so a tap reports the record that
        // was last bound to this row.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onClickItem(data);
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // In category "0" the long press shows no dialog and returns false, so that tag
                // cannot be edited from here.
                if (cate_id.equals("0"))
                    return false;

                // The user info is read once when the press happens, and its barcode is used by
                // both the removal request and the refresh request.
                final UserLoginInfo userInfo = UserInfoManager.getInstance().getUserInfo((Activity)mContext);

                removeDialog = new AlertDialog.Builder(mContext);
                removeDialog.setTitle(R.string.dialog_title_text_note);
                removeDialog.setMessage("刪除「" + data.getTitle() + "」?");
                removeDialog.setPositiveButton(R.string.dialog_button_delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The entry to remove is identified by the user's barcode, this
                                // category and the book's irn.
                                NLPIApi.getInstance().removeCollectionTag((Activity)mContext,
                                        userInfo.getBarcode(),
                                        cate_id,
                                        data.getIrn(),
                                        new NetworkManager.NetworkManagerListener<AddTagData>() {
                                            @Override
                                            public void onSucceed(AddTagData addTagData) {

                                                // 更新標籤清單
                                                NLPIApi.getInstance().getTagInfo((Activity) mContext,
                                                        userInfo.getBarcode(),
                                                        cate_id,
                                                        new NetworkManager.NetworkManagerListener<TagInfoData[]>() {
                                                            @Override
                                                            public void onSucceed(TagInfoData[] data) {
                                                                updateAdapter(data);
                                                                // The length is posted as type 51.
                                                                // TagInfoListFragment subscribes to this event and
                                                                // rewrites its count line with it.
                                                                EventBus.getDefault().post(new OmniEvent(51, data.length));
                                                            }

                                                            @Override
                                                            public void onFail(String message, boolean canRetry) {
                                                                // If the refresh fails, the removal has already
                                                                // succeeded on the server, but the rows still show
                                                                // the old list.
                                                                DialogTools.getInstance().showErrorMessage(mContext, R.string.error_dialog_title_text_normal, message);
                                                            }
                                                        });

                                            }

                                            @Override
                                            public void onFail(String message, boolean canRetry) {
                                                DialogTools.getInstance().showErrorMessage(mContext, R.string.dialog_title_text_note, message);
                                            }
                                        });

                            }
                        });
                // Cancel does nothing extra, because an AlertDialog button dismisses the dialog by
                // default.
                removeDialog.setNegativeButton(R.string.dialog_button_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                removeDialog.show();

                // The press is reported as consumed once the dialog is shown.
                return true;
            }
        });
    }
}
