/*
 * Lists Sector.Data rows, each showing the sector name, a "Date : " label and a "By : " creator
 * label. A tap on a row starts SubSectorActivity with the sector's name as "title" and its
 * sector_id as "sectorId". The list is given at construction and read by position in binding and
 * counting.
 */
package com.mellelio.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mellelio.R
import com.mellelio.activities.SubSectorActivity
import com.mellelio.response.Sector

class SectorAdapter(
    private var items: List<Sector.Data>,
    val context: Context,
) : RecyclerView.Adapter<SectorAdapter.SectorVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectorVH {
        // sector_single_item is also inflated by SubSectorAdapter, so the title, date and by views
        // must stay in that layout for both lists.
        val view = LayoutInflater.from(context).inflate(R.layout.sector_single_item, parent, false)
        return SectorVH(view)
    }

    override fun onBindViewHolder(holder: SectorVH, position: Int) {
        val sector = items[position]
        holder.setItem(sector)
        // The listener is reset on every bind, so a recycled view always opens the sector it
        // currently displays.
        holder.itemView.setOnClickListener {
            context.startActivity(
                Intent(context, SubSectorActivity::class.java)
                    .putExtra("title", sector.sector_name)
                    .putExtra("sectorId", sector.sector_id)
            )

        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The id is the position, not sector_id, so it names a slot in the list rather than a
     * particular sector.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int = 1

    class SectorVH(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.title)
        private val date: TextView = view.findViewById(R.id.date)
        private val by: TextView = view.findViewById(R.id.by)
        /**
         * A date of 2 with creator A shows "Date : 2" and "By : A"; the raw values are inserted
         * with no formatting.
         */
        fun setItem(sector: Sector.Data) {
            title.text = sector.sector_name
            date.text = "Date : ${sector.date}"
            by.text = "By : ${sector.create_by}"
        }
    }
}
