/*
 * Shows the user's tags in a RecyclerView, one row per TagData with its name and its total in
 * parentheses, and lets each row be opened, deleted or renamed. A row tap goes to the
 * TagListAdapterListener. Delete and edit each open an AlertDialog whose confirm button calls
 * NLPIApi with the tag's cate_id and MainActivity.hylibToken. On success, both paths fetch the
 * whole tag list again, swap it in through updateAdapter and post an OmniEvent of type 52 carrying
 * the new count, which TagListFragment.onEvent turns into its count label.
 */
package com.soltavex.nlpi.view.user_info.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.NormalResponse;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.user_info.hylib.TagData;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.NLPIApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.search.BookDetailInfoFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class TagListAdapter extends RecyclerView.Adapter<TagListAdapter.ViewHolder> {

    /**
     * Used to inflate rows and, cast to Activity, to build dialogs and make API calls, so the
     * context passed to the constructor must be an Activity or every delete or edit click throws
     * ClassCastException.
     */
    private Context mContext;
    /**
     * Held by reference, not copied, so whoever passed this list and later changes it in place
     * changes what the adapter shows at the next bind or notify.
     */
    private ArrayList<TagData> mTagData;

    /**
     * May be null, in which case row taps do nothing.
     */
    private TagListAdapterListener mListener;

    /**
     * Rebuilt on every delete click, so only the latest builder is kept and no state carries over
     * between dialogs.
     */
    private AlertDialog.Builder deleteDialog;
    /**
     * Rebuilt on every edit click, in the same way as deleteDialog.
     */
    private AlertDialog.Builder editDialog;
    /**
     * The data list must not be null, because getItemCount calls size() on it directly.
     */
    public TagListAdapter(Context context, ArrayList<TagData> data, TagListAdapterListener listener) {
        mContext = context;
        mTagData = data;
        mListener = listener;
    }

    /**
     * Replaces the backing reference rather than merging, then redraws every row because
     * notifyDataSetChanged reports no per-item changes.
     */
    public void updateAdapter(ArrayList<TagData> data) {
        mTagData = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView while leaving the attaching to RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tag_info, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mTagData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Kept final so the click listeners below capture this row's tag, which stays the same
        // even if the list is later replaced.
        final TagData data = mTagData.get(position);

        Log.e("LOG", "data.getCate_name()" + holder.tagTitle.getWidth());
        holder.tagTitle.setText(data.getCate_name());
        // A total of 12 is shown as "(12)".
        holder.tagCount.setText("(" + data.getTotal() + ")");
        // Listeners are set on every bind because a recycled holder would otherwise still point at
        // the tag it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClickItem(data);
                }
            }
        });

        holder.delete_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The builder and the API calls below cast mContext to Activity.
                deleteDialog = new AlertDialog.Builder((Activity) mContext);
                deleteDialog.setTitle(R.string.dialog_title_text_note);
                deleteDialog.setMessage("刪除標籤「" + data.getCate_name() + "」?");
                deleteDialog.setPositiveButton(R.string.dialog_button_delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UserInfoManager.getInstance().getUserInfo((Activity) mContext);
                                // The dialog only sends the tag's id; the row stays in the list
                                // until the refreshed list below replaces it.
                                NLPIApi.getInstance().deleteTag((Activity) mContext,
                                        data.getCate_id(),
                                        MainActivity.hylibToken,
                                        new NetworkManager.NetworkManagerListener<NormalResponse>() {
                                            @Override
                                            public void onSucceed(NormalResponse normalResponse) {
                                                // The success message is shown first, then the list
                                                // is refetched, so the rows change only after the
                                                // second request succeeds.
                                                DialogTools.getInstance().showErrorMessage(mContext, R.string.dialog_title_text_note, "刪除標籤成功");

                                                NLPIApi.getInstance().getTag((Activity) mContext,
                                                        MainActivity.hylibToken,
                                                        new NetworkManager.NetworkManagerListener<TagData[]>() {
                                                            @Override
                                                            public void onSucceed(TagData[] tagData) {
                                                                DialogTools.getInstance().dismissProgress(mContext);
                                                                // Arrays.asList gives a fixed-size view, and copying
                                                                // it into a new ArrayList gives the resizable
                                                                // ArrayList type that updateAdapter takes.
                                                                updateAdapter(new ArrayList<>(Arrays.asList(tagData)));
                                                                // If the server returns 4 tags after a delete, an
                                                                // event carrying 4 is posted and the fragment's
                                                                // count label shows 4.
                                                                EventBus.getDefault().post(new OmniEvent(52, tagData.length));
                                                            }

                                                            @Override
                                                            public void onFail(String s, boolean b) {
                                                                DialogTools.getInstance().showErrorMessage(mContext,
                                                                        R.string.error_dialog_title_text_normal,
                                                                        s);
                                                            }
                                                        });
                                            }

                                            @Override
                                            public void onFail(String s, boolean b) {
                                                DialogTools.getInstance().dismissProgress(mContext);
                                                DialogTools.getInstance().showErrorMessage(mContext,
                                                        R.string.error_dialog_title_text_normal,
                                                        s);
                                            }
                                        });
                            }
                        });
                deleteDialog.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                deleteDialog.show();
            }
        });

        holder.edit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog = new AlertDialog.Builder((Activity) mContext);
                editDialog.setTitle(R.string.dialog_title_text_note);
                editDialog.setMessage("編輯標籤「" + data.getCate_name() + "」");
                // Used below as the left and right spacing around the input box inside the dialog.
                int dialogM = BookDetailInfoFragment.dpToPx(20);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // Built in code with no text set, so the box always opens empty rather than
                // holding the current name.
                final EditText input = new EditText(mContext);
                input.setLayoutParams(lp);
                // Limits the box to one line so the new name is entered as a single line.
                input.setLines(1);
                input.setMaxLines(1);

                // Puts the spacing only on the left and right, with none above or below.
                editDialog.setView(input, dialogM, 0, dialogM, 0);
                editDialog.setPositiveButton("確認",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UserInfoManager.getInstance().getUserInfo((Activity) mContext);
                                // The new name is trimmed before sending, so "  Art " is sent as
                                // "Art", and a box left blank sends an empty string.
                                NLPIApi.getInstance().editTag((Activity) mContext,
                                        data.getCate_id(),
                                        input.getText().toString().trim(),
                                        MainActivity.hylibToken,
                                        new NetworkManager.NetworkManagerListener<NormalResponse>() {
                                            @Override
                                            public void onSucceed(NormalResponse normalResponse) {
                                                DialogTools.getInstance().showErrorMessage(mContext, R.string.dialog_title_text_note, "編輯標籤成功");
                                                NLPIApi.getInstance().getTag((Activity) mContext,
                                                        MainActivity.hylibToken,
                                                        new NetworkManager.NetworkManagerListener<TagData[]>() {
                                                            @Override
                                                            public void onSucceed(TagData[] tagData) {
                                                                DialogTools.getInstance().dismissProgress(mContext);
                                                                // Same copy as in the delete path, so both paths
                                                                // leave the adapter holding its own fresh list.
                                                                updateAdapter(new ArrayList<>(Arrays.asList(tagData)));
                                                                EventBus.getDefault().post(new OmniEvent(52, tagData.length));
                                                            }

                                                            @Override
                                                            public void onFail(String s, boolean b) {
                                                                DialogTools.getInstance().showErrorMessage(mContext,
                                                                        R.string.error_dialog_title_text_normal,
                                                                        s);
                                                            }
                                                        });
                                            }

                                            @Override
                                            public void onFail(String s, boolean b) {
                                                DialogTools.getInstance().dismissProgress(mContext);
                                                DialogTools.getInstance().showErrorMessage(mContext,
                                                        R.string.error_dialog_title_text_normal,
                                                        s);
                                            }
                                        });
                            }
                        });
                editDialog.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                editDialog.show();
            }
        });
    }


    /**
     * Implemented by TagListFragment, which opens the tapped tag's favorites.
     */
    public interface TagListAdapterListener {
        void onClickItem(TagData data);
    }

    /**
     * Looks up the four child views once per inflated row so onBindViewHolder can reuse them
     * without searching again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tagTitle;
        private TextView tagCount;
        private ImageView delete_iv;
        private ImageView edit_iv;

        private ViewHolder(View itemView) {
            super(itemView);
            tagTitle = itemView.findViewById(R.id.item_tag_info_tv_tag_title);
            tagCount = itemView.findViewById(R.id.item_tag_info_tv_tag_count);
            delete_iv = itemView.findViewById(R.id.item_tag_info_iv_delete);
            edit_iv = itemView.findViewById(R.id.item_tag_info_iv_edit);
        }
    }
}
