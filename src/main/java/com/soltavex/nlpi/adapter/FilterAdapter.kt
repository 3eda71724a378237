/*
 * Shows a list of filter strings in a RecyclerView, one row per string, each with a remove icon.
 * The adapter reads the caller's list by reference and never changes it. A tap on the icon only
 * reports the row position through the callback, so the caller must edit the list and notify the
 * adapter itself.
 */
package com.soltavex.nlpi.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soltavex.nlpi.R

import java.util.ArrayList

class FilterAdapter(
    private val filterConditions: ArrayList<String>,
    private val onItemClick: (position: Int) -> Unit
) : RecyclerView.Adapter<FilterAdapter.FilterListHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterListHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_search_filter, parent, false)
        return FilterListHolder(view)
    }

    override fun onBindViewHolder(holder: FilterListHolder, position: Int) {
        val filterCondition = filterConditions[position]
        holder.title.text = filterCondition
        holder.remove.setOnClickListener {
            val current = holder.adapterPosition
            if (current != RecyclerView.NO_POSITION) {
                onItemClick(current)
            }
        }
    }

    override fun getItemCount() = filterConditions.size

    /**
     * Each position gets its own view type, so a holder is reused only for the same position.
     */
    override fun getItemViewType(position: Int): Int = position

    inner class FilterListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var remove: ImageView = itemView.findViewById(R.id.remove)
        var title: TextView = itemView.findViewById(R.id.title)
    }
}
