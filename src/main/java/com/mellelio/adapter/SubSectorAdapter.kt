/*
 * Lists SubSector.Data rows in the same layout as the sector list, filling a title, a "Date : "
 * label and a "By : " creator label. Tapping a row starts NotesTopicActivity, passing the row's
 * sub_sector_id and sub_sector_name under keys of the same names. The receiving activity must read
 * those exact keys.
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
import com.mellelio.activities.NotesTopicActivity
import com.mellelio.response.SubSector

class SubSectorAdapter(
    private var items: List<SubSector.Data>,
    val context: Context,
) : RecyclerView.Adapter<SubSectorAdapter.SubSectorVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubSectorVH {
        // Reuses sector_single_item, so SubSectorVH looks up the same title, date and by views as
        // SectorVH does.
        val view = LayoutInflater.from(context).inflate(R.layout.sector_single_item, parent, false)
        return SubSectorVH(view)
    }

    override fun onBindViewHolder(holder: SubSectorVH, position: Int) {
        val subSector = items[position]
        holder.setItem(subSector)
        // Reset on every bind so a recycled row starts the topic screen for the sub-sector it
        // shows now.
        holder.itemView.setOnClickListener {
            context.startActivity(
                Intent(context, NotesTopicActivity::class.java).putExtra(
                    "sub_sector_id",
                    subSector.sub_sector_id
                ) .putExtra("sub_sector_name",
                    subSector.sub_sector_name)
            )

        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The slot index doubles as the id, so ids follow positions and not sub_sector_id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int = 1

    class SubSectorVH(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.title)
        private val date: TextView = view.findViewById(R.id.date)
        private val by: TextView = view.findViewById(R.id.by)
        /**
         * Raw values are inserted as they are: a create_by of B shows "By : B", with no formatting
         * of the date.
         */
        fun setItem(subSector: SubSector.Data) {
            title.text = subSector.sub_sector_name
            date.text = "Date : ${subSector.date}"
            by.text = "By : ${subSector.create_by}"
        }
    }
}
