/*
 * Shows a list of favorite books in a RecyclerView, one row per CollectionData, with a cover
 * image, title, author, ISBN, read status and a row of tag chips. A flag fixed at construction
 * picks between two row modes: tag browsing, where chips only report clicks and the remove and
 * read controls are hidden, and collection editing, where chips can be closed and an add chip is
 * appended. Every user action is passed to an optional listener. Toggling read status and closing
 * a tag also change the bound CollectionData in place and then rebind every row with
 * notifyDataSetChanged.
 */
package com.soltavex.nlpi.view.user_info.favorite

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.volley.toolbox.NetworkImageView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.soltavex.nlpi.R
import com.soltavex.nlpi.module.hylib.CollectionData
import com.soltavex.nlpi.network.NetworkManager

/**
 * mFavoriteData is the only source for rows and is replaced by updateAdapter; when mListener is
 * null, clicks still run their local changes but nothing is reported.
 */
class FavoriteListAdapter(private val mActivity: Activity, private var mFavoriteData: ArrayList<CollectionData>, private val mListener: FavoriteListAdapterListener?, private val isTagFavorite: Boolean) : RecyclerView.Adapter<FavoriteListAdapter.ViewHolder>() {
    /**
     * Keeps the given list by reference without copying it and rebinds every visible row, so any
     * later change to that list shows up on the next bind.
     */
    fun updateAdapter(data: ArrayList<CollectionData>) {
        mFavoriteData = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(mActivity).inflate(R.layout.item_favorite_info, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mFavoriteData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The click handlers below capture this data object, so a click always acts on the item
        // bound to the row at bind time.
        val data: CollectionData = mFavoriteData.get(holder.adapterPosition)
        // A non-null url wins over bookImg, and the same no-picture resource is passed for both
        // image resource arguments.
        if (data.url != null) {
            NetworkManager.getInstance()
                .setNetworkImage(
                    mActivity,
                    holder.iconNIV,
                    data.url,
                    R.mipmap.icon_book_no_pic,
                    R.mipmap.icon_book_no_pic
                )
        } else {
            NetworkManager.getInstance()
                .setNetworkImage(
                    mActivity,
                    holder.iconNIV,
                    data.bookImg,
                    R.mipmap.icon_book_no_pic,
                    R.mipmap.icon_book_no_pic
                )
        }

        holder.bookNameTV.setText(data.title)
        holder.authorTV.setText(data.author)
        holder.isbnTV.setText(mActivity.getString(R.string.book_detail_info_text_isbn, data.isbn))
        // Only the exact string "1" counts as read; any other value, null included, shows as
        // unread.
        if ((data.isRead == "1")) {
            holder.readStatusTV.setText(R.string.read)
            holder.readStatusIV.setImageResource(R.mipmap.ic_read)
        } else {
            holder.readStatusTV.setText(R.string.unread)
            holder.readStatusIV.setImageResource(R.mipmap.ic_unread)
        }
        //remove favorite
        holder.removeFavorite.setOnClickListener(View.OnClickListener { v: View? ->
            if (mListener != null) {
                mListener.onClickDeleteFavorite(data)
            }
        })
        //read status
        holder.readLayout.setOnClickListener(View.OnClickListener { view: View? ->
            if (mListener != null) {
                // The listener runs before the flip below, so it sees the old isRead value; for
                // example "1" is reported and then becomes "0".
                mListener.onClickReadStatus(data)
            }
            if ((data.isRead == "1")) {
                data.isRead = "0"
                holder.readStatusTV.setText(R.string.unread)
                holder.readStatusIV.setImageResource(R.mipmap.ic_unread)
            } else {
                data.isRead = "1"
                holder.readStatusTV.setText(R.string.read)
                holder.readStatusIV.setImageResource(R.mipmap.ic_read)
            }
            // Rebinds all rows so the rest of the list redraws from the updated item.
            notifyDataSetChanged()
        })
        //book information
        holder.itemView.setOnClickListener(View.OnClickListener { view: View? ->
            if (mListener != null) {
                mListener.onClickItem(data)
            }
        })

        //tag
        holder.tagChipGroup.removeAllViews()
        val inflater = LayoutInflater.from(holder.tagChipGroup.context)
        if (isTagFavorite) {
            // Here category_name must be non-null or the !! throws, and category_id must have an
            // entry for every name index.
            for (i in data.category_name!!.indices) {
                val chip: Chip = inflater.inflate(R.layout.layout_chip, null, false) as Chip
                chip.setText(data.category_name!![i])
                chip.setOnClickListener(View.OnClickListener {
                    if (mListener != null) {
                        mListener.onClickTag(
                            data.category_id!![i],
                            chip.getText().toString()
                        )
                    }
                })
                holder.tagChipGroup.addView(chip)
            }
            //hide remove favorite & read status
            holder.removeFavorite.setVisibility(View.GONE)
            holder.readLayout.setVisibility(View.GONE)
        } else {
            for (i in data.category_name!!.indices) {
                val chip: Chip = inflater.inflate(R.layout.layout_chip_choice, null, false) as Chip
                chip.setText(data.category_name!![i])
                // The listener gets the id before removal, then index i is dropped from both lists
                // so names and ids stay paired. For example, closing B in [A,B,C] leaves [A,C],
                // and the rebind rebuilds the chips so the captured indexes match the new
                // positions.
                chip.setOnCloseIconClickListener(View.OnClickListener {
                    if (mListener != null) {
                        mListener.onClickDeleteCollectionTag(
                            data.category_id!![i],
                            data.irn
                        )
                    }
                    data.category_name!!.removeAt(i)
                    data.category_id!!.removeAt(i)
                    notifyDataSetChanged()
                })
                holder.tagChipGroup.addView(chip)
            }
            // The add chip is always placed after every tag chip.
            val chip: Chip = inflater.inflate(R.layout.layout_chip_add, null, false) as Chip
            chip.setText("新增 +")
            chip.setOnClickListener(View.OnClickListener {
                if (mListener != null) {
                    mListener.onClickAddCollectionTag(data.irn)
                }
            })
            holder.tagChipGroup.addView(chip)
            //show remove favorite & read status
            holder.removeFavorite.setVisibility(View.VISIBLE)
            holder.readLayout.setVisibility(View.VISIBLE)
        }
        // Stops the row's grandparent from taking the touch stream so the inner scroll view can
        // scroll. It then feeds the event to the view itself and returns true to consume it.
        holder.scrollView.setOnTouchListener(View.OnTouchListener { p0, p1 ->
            p0.parent.parent.requestDisallowInterceptTouchEvent(true) //禁止父滑动
            p0.onTouchEvent(p1)
            true
        })
    }

    /**
     * Finds each child view once, when a row is inflated, so onBindViewHolder can fill rows
     * without repeated lookups.
     */
    inner class ViewHolder : RecyclerView.ViewHolder {
        var iconNIV: NetworkImageView
        var bookNameTV: TextView
        var authorTV: TextView
        var imprintTV: TextView
        var isbnTV: TextView
        var removeFavorite: LinearLayout
        var readLayout: LinearLayout

        var readStatusTV: TextView
        var readStatusIV: ImageView
        var tagChipGroup: ChipGroup

        var scrollView: ScrollView

        constructor(itemView: View) : super(itemView) {
            iconNIV = itemView.findViewById(R.id.item_favorite_info_niv)
            bookNameTV = itemView.findViewById(R.id.item_favorite_info_tv_book_title)
            authorTV = itemView.findViewById(R.id.item_favorite_info_tv_author)
            imprintTV = itemView.findViewById(R.id.item_favorite_info_tv_imprint)
            isbnTV = itemView.findViewById(R.id.item_favorite_info_tv_isbn)
            removeFavorite = itemView.findViewById(R.id.remove_favorite)
            readLayout = itemView.findViewById(R.id.read_status)
            readStatusTV = itemView.findViewById(R.id.read_status_tv)
            readStatusIV = itemView.findViewById(R.id.read_status_iv)
            tagChipGroup = itemView.findViewById(R.id.tag_chipGroup)
            scrollView = itemView.findViewById(R.id.scrollView)
        }
    }

    /**
     * Callbacks receive the list's own CollectionData objects or their irn and category ids, so a
     * receiver that edits them changes what the adapter shows on its next bind.
     */
    interface FavoriteListAdapterListener {
        fun onClickDeleteFavorite(data: CollectionData?)

        fun onClickItem(data: CollectionData?)

        fun onClickReadStatus(data: CollectionData?)

        fun onClickDeleteCollectionTag(cateId: String?, irn: String?)

        fun onClickAddCollectionTag(irn: String?)

        fun onClickTag(cateId: String?, tag: String?)
    }
}
