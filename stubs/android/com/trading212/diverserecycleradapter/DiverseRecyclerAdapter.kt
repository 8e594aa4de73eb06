// Stand-in for DiverseRecyclerAdapter (com.trading212.diverserecycleradapter), not served by any registry.
// A RecyclerView adapter over items of several view types: each item builds its own holder and
// the holder binds the item's data; taps on a row go to the OnItemActionListener.
package com.trading212.diverserecycleradapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class DiverseRecyclerAdapter : RecyclerView.Adapter<DiverseRecyclerAdapter.ViewHolder<*>>() {

    private val items = ArrayList<RecyclerItem<*, *>>()

    private var onItemActionListener: OnItemActionListener? = null

    fun addItem(item: RecyclerItem<*, *>, notifyItemInserted: Boolean) {
        items.add(item)
        if (notifyItemInserted) {
            notifyItemInserted(items.size - 1)
        }
    }

    fun addItems(items: List<RecyclerItem<*, *>>, notifyItemsInserted: Boolean) {
        val start = this.items.size
        this.items.addAll(items)
        if (notifyItemsInserted) {
            notifyItemRangeInserted(start, items.size)
        }
    }

    fun getItem(position: Int): RecyclerItem<*, *> = items[position]

    fun setOnItemActionListener(listener: OnItemActionListener) {
        onItemActionListener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].type

    /** The first item of the asked type builds the holder; every item of a type builds alike. */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<*> {
        val holder = items.first { it.type == viewType }
            .createViewHolder(parent, LayoutInflater.from(parent.context))
        holder.itemView.setOnClickListener { v ->
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                onItemActionListener?.onItemClicked(v, position)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder<*>, position: Int) {
        // The holder at a position was built by an item of that position's type, so it takes
        // that item's data.
        @Suppress("UNCHECKED_CAST")
        (holder as ViewHolder<Any?>).bindTo(items[position].data)
    }

    abstract class RecyclerItem<T, VH : ViewHolder<T>> {

        abstract val data: T

        /** The view type; items of one type share their holders. */
        abstract val type: Int

        abstract fun createViewHolder(parent: ViewGroup, inflater: LayoutInflater): VH
    }

    abstract class ViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

        abstract fun bindTo(data: T?)
    }

    interface OnItemActionListener {

        fun onItemClicked(v: View, position: Int)
    }
}
