/*
 * Shows PDFResponse entries as rows that display their pdf_title. Tapping a row opens PDFActivity
 * with the entry's file_name under "url" and its pdf_title under "title". All rows come from one
 * layout and report view type 1, so they share a single holder kind.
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
import com.mellelio.activities.PDFActivity
import com.mellelio.response.PDFResponse

import java.util.ArrayList

class BookAdapter(private var items: ArrayList<PDFResponse>, val context: Context) :
    RecyclerView.Adapter<BookAdapter.ServicesVH>() {

    class ServicesVH(view: View) : RecyclerView.ViewHolder(view) {

        val title: TextView = view.findViewById(R.id.title)
    }

    /**
     * The id is just the position, so an item's id changes whenever items before it are added or
     * removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return 1
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServicesVH {
        return ServicesVH(
            LayoutInflater.from(context)
                .inflate(R.layout.single_current_book_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ServicesVH, position: Int) {
        val item = items[position]

        holder.title.text = item.pdf_title

        // The listener captures this bind's item, so a recycled holder opens the PDF of the entry
        // it now shows.
        holder.itemView.setOnClickListener {
            val viewIntent = Intent(context, PDFActivity::class.java)
            viewIntent.putExtra("url", item.file_name)
            viewIntent.putExtra("title", item.pdf_title)
            context.startActivity(viewIntent)
        }
    }
}
