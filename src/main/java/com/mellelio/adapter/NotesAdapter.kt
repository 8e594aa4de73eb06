/*
 * Shows a list of Notes.Data rows in a RecyclerView: each row is inflated from notes_single_item
 * and filled by NotesVH with the name and a "Date : " label. onBindViewHolder pairs each holder
 * with its row and sets a click that starts ViewNoteTopicActivity. The click passes the row's
 * sub_subject_id as "sub_subject_id" and its sub_sub_name as "title", so the receiving screen must
 * read those keys.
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
import com.mellelio.activities.ViewNoteTopicActivity
import com.mellelio.response.Notes

class NotesAdapter(
    private var items: List<Notes.Data>,
    val context: Context,
) : RecyclerView.Adapter<NotesAdapter.NotesVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotesVH {
        val view = LayoutInflater.from(context).inflate(R.layout.notes_single_item, parent, false)
        return NotesVH(view)
    }

    override fun onBindViewHolder(holder: NotesVH, position: Int) {
        val note = items[position]
        holder.setItem(note)
        // The listener is replaced on every bind, so a recycled row view opens the note it shows
        // now, not the one it held before.
        holder.itemView.setOnClickListener {
            context.startActivity(
                Intent(context, ViewNoteTopicActivity::class.java)
                    .putExtra("sub_subject_id", note.sub_subject_id)
                    .putExtra("title", note.sub_sub_name)
            )

        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The id is the slot index, not anything from the note, so moving or inserting rows changes
     * which note an id refers to.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every row reports the same type, so all holders come from the single layout in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = 1

    class NotesVH(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.title)
        private val date: TextView = view.findViewById(R.id.date)

        fun setItem(notes: Notes.Data) {
            title.text = notes.sub_sub_name
            date.text = "Date : ${notes.date}"
        }
    }
}
