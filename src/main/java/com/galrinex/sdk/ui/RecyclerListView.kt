/*
 * Shows a growing list of rows, where each ListItem, usually built through showAs, brings its own
 * layout and a bind block. add appends a row and notifies only the new position, while clear
 * resets the whole adapter.
 */
package com.galrinex.sdk.ui

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A row of a [RecyclerListView]: its layout and how to bind the inflated view.
 */
class ListItem(@LayoutRes val layout: Int, val bind: View.() -> Unit)

fun showAs(@LayoutRes layout: Int, bind: View.() -> Unit): ListItem = ListItem(layout, bind)

/**
 * A vertical list of [ListItem]s, each inflated from its own layout.
 */
class RecyclerListView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private val items = ArrayList<ListItem>()

    init {
        // stackFromEnd anchors the rows to the bottom, so a short list sits at the bottom of the
        // view.
        layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
        adapter = ItemsAdapter()
    }

    fun add(item: ListItem) {
        items.add(item)
        adapter.notifyItemInserted(items.size - 1)
    }

    fun clear() {
        items.clear()
        adapter.notifyDataSetChanged()
    }

    fun scrollBottom() {
        if (items.isNotEmpty()) scrollToPosition(items.size - 1)
    }

    private inner class ItemsAdapter : RecyclerView.Adapter<com.galrinex.sdk.ui.ViewHolder>() {
        override fun getItemCount() = items.size

        /**
         * The layout resource doubles as the view type, so onCreateViewHolder inflates viewType
         * directly and holders are reused only between rows that share a layout.
         */
        override fun getItemViewType(position: Int) = items[position].layout

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            com.galrinex.sdk.ui.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

        override fun onBindViewHolder(holder: com.galrinex.sdk.ui.ViewHolder, position: Int) {
            // bind runs again each time a recycled view is rebound, so it has to set all of the
            // state the row shows.
            items[position].bind(holder.itemView)
        }
    }
}
