/*
 * Shows a list of BookingRetrievalData records in a RecyclerView, one inflated item_retrieval_book
 * row per record. ViewHolder looks up the six TextViews once, and onBindViewHolder copies the
 * record's text fields into them. The adapter keeps a reference to the caller's list rather than a
 * copy, so changes to that list appear only after the adapter is notified.
 */
package com.soltavex.nlpi.view.user_info.borrow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soltavex.nlpi.R
import com.soltavex.nlpi.module.booking.BookingRetrievalData

class RetrievalBooksAdapter(val context: Context, val data: ArrayList<BookingRetrievalData>)
    : RecyclerView.Adapter<RetrievalBooksAdapter.ViewHolder>() {

    /**
     * Passing the parent with attachToRoot false gives the row the parent's layout params, while
     * RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.item_retrieval_book, parent, false))
    }

    override fun getItemCount(): Int {
        return data.count()
    }

    /**
     * Binding is positional: position indexes straight into data, so it stays valid only while the
     * list size matches getItemCount.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val datum = data[position]
        holder.bookNameTV.text = datum.title
        holder.pickupTV.text = datum.pickUpKeepSiteName
        holder.callNumberTV.text = datum.callnumber
        holder.barcodeTV.text = datum.barcode
        holder.dateTV.text = datum.appDate
        holder.statusTV.text = datum.bookStatus
    }

    /**
     * The views are found once per holder, so rebinding while scrolling needs no further
     * findViewById lookups.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val statusTV: TextView = itemView.findViewById<TextView>(R.id.item_retrieval_book_tv_book_status)
        val bookNameTV: TextView = itemView.findViewById<TextView>(R.id.item_retrieval_book_tv_book_name)
        val pickupTV: TextView = itemView.findViewById<TextView>(R.id.item_retrieval_book_tv_pickup)
        val callNumberTV: TextView = itemView.findViewById<TextView>(R.id.item_retrieval_book_tv_book_call_number)
        val barcodeTV: TextView = itemView.findViewById<TextView>(R.id.reserved_books_item_text_barcode)
        val dateTV: TextView = itemView.findViewById<TextView>(R.id.reserved_books_item_text_retrieval_date)
    }

}
