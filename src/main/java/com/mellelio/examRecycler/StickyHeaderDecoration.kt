package com.mellelio.examRecycler

import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.trading212.diverserecycleradapter.DiverseRecyclerAdapter

/**
 * Draws the header of the section at the top of the list pinned over the rows. Headers are the
 * items whose data is a StickyHeader; when the next section's header scrolls up to the pinned
 * one, it pushes it up and out.
 */
class StickyHeaderDecoration : RecyclerView.ItemDecoration() {

    /**
     * The pinned header's view is built once per section and reused while its stickyId stays the
     * same.
     */
    private var headerView: View? = null
    private var headerId: Any? = null

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val adapter = parent.adapter as? DiverseRecyclerAdapter ?: return
        val topChild = parent.getChildAt(0) ?: return
        val topPosition = parent.getChildAdapterPosition(topChild)
        if (topPosition == RecyclerView.NO_POSITION) return

        // The section's header is the nearest header at or above the top row.
        var headerPosition = topPosition
        while (headerPosition >= 0 && stickyHeaderAt(adapter, headerPosition) == null) {
            headerPosition--
        }
        if (headerPosition < 0) return
        val header = headerView(parent, adapter, headerPosition)

        // Once the next header's top is above the pinned header's bottom, the pinned header moves
        // up by the overlap.
        var offset = 0
        for (i in 1 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position > headerPosition && stickyHeaderAt(adapter, position) != null) {
                offset = minOf(0, child.top - header.height)
                break
            }
        }

        c.save()
        c.translate(parent.paddingLeft.toFloat(), offset.toFloat())
        header.draw(c)
        c.restore()
    }

    private fun stickyHeaderAt(adapter: DiverseRecyclerAdapter, position: Int): StickyHeader? {
        return adapter.getItem(position).data as? StickyHeader
    }

    /**
     * Builds and binds the header through the adapter, as the list itself would, then measures it
     * to the list's width.
     */
    private fun headerView(parent: RecyclerView, adapter: DiverseRecyclerAdapter, position: Int): View {
        val stickyId = stickyHeaderAt(adapter, position)!!.stickyId
        val cached = headerView
        if (cached != null && headerId == stickyId) {
            return cached
        }
        val holder = adapter.createViewHolder(parent, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        val view = holder.itemView
        val widthSpec = View.MeasureSpec.makeMeasureSpec(
            parent.width - parent.paddingLeft - parent.paddingRight,
            View.MeasureSpec.EXACTLY
        )
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(widthSpec, heightSpec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        headerView = view
        headerId = stickyId
        return view
    }
}
