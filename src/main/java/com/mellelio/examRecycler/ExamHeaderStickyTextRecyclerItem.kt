package com.mellelio.examRecycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mellelio.R
import com.trading212.diverserecycleradapter.DiverseRecyclerAdapter

/**
 * A section header row of the exam list, such as "Today's Exams". StickyHeaderDecoration keeps
 * the current section's header pinned at the top.
 */
class ExamHeaderStickyTextRecyclerItem(private val stickyData: StickyData) :
    DiverseRecyclerAdapter.RecyclerItem<ExamHeaderStickyTextRecyclerItem.StickyData, ExamHeaderStickyTextRecyclerItem.ViewHolder>() {


    override val data: StickyData
        get() = stickyData

    override val type: Int
        get() = TYPE


    companion object {

        val TYPE = ItemType.STICKY.ordinal
    }


    override fun createViewHolder(parent: ViewGroup, inflater: LayoutInflater): ViewHolder {
        val view = inflater.inflate(R.layout.item_sticky_header, parent, false)
        return ViewHolder(view)
    }

    /**
     * The title shown in the header; stickyId tells one section's header from another's.
     */
    data class StickyData(val title: String, override val stickyId: Any) : StickyHeader

    class ViewHolder(itemView: View) : DiverseRecyclerAdapter.ViewHolder<StickyData>(itemView) {

        private val title = itemView.findViewById<TextView>(R.id.sticky_header_title)

        override fun bindTo(data: StickyData?) {
            title.text = data!!.title
        }
    }


}
