/*
 * Shows CurrentAffair items as rows with title, description, date, category and an image from
 * img_url loaded by Glide. setItem fills the text views, and onBindViewHolder adds the image and a
 * click that hands the item's url to any app handling ACTION_VIEW.
 */
package com.mellelio.adapter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mellelio.R
import com.mellelio.glide.GlideApp
import com.mellelio.response.CurrentAffair

import java.util.ArrayList

class CAAdapter(private var items: ArrayList<CurrentAffair>, val context: Context) :
    RecyclerView.Adapter<CAAdapter.CurrentAffairsVH>() {

    class CurrentAffairsVH(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.title)
        private val description: TextView = view.findViewById(R.id.description)
        private val date: TextView = view.findViewById(R.id.date)
        private val category: TextView = view.findViewById(R.id.category)
        /**
         * Public, unlike the text views, because onBindViewHolder loads into it outside setItem.
         */
        val image: ImageView = view.findViewById(R.id.img_url)

        fun setItem(ca: CurrentAffair) {
            title.text = ca.title
            description.text = ca.description
            // Fixed prefixes go before the raw values, so a category "Economy" reads "Tags :
            // Economy".
            date.text = "Date : " + ca.date
            category.text = "Tags : " + ca.category
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return 1
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrentAffairsVH {
        return CurrentAffairsVH(
            LayoutInflater.from(context)
                .inflate(R.layout.single_current_affair_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: CurrentAffairsVH, position: Int) {
        val ca = items[position]
        holder.setItem(ca)

        // Glide ties the request to the view, so a new load cancels any load a recycled row had
        // started.
        GlideApp.with(context).asBitmap().load(ca.img_url).into(holder.image)

        holder.itemView.setOnClickListener {
            // The check runs when the row is tapped, on the item captured at bind time; an empty
            // url makes the tap do nothing.
            if (ca.url.isNotEmpty()) {
                val openURL = Intent(Intent.ACTION_VIEW)
                openURL.data = Uri.parse(ca.url)
                try {
                    context.startActivity(openURL)
                } catch (e: ActivityNotFoundException) {
                    // Nothing opens this link (no scheme, or no app for it): the tap does nothing.
                }
            }
        }
    }
}
