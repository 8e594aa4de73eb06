/*
 * Shows Job items in the same row layout used for current affairs, filling title, description,
 * date and category. When img_url is set, Glide loads it into the image without caching it on
 * disk. Tapping a row opens the job's url with ACTION_VIEW when that url is not empty. Each bind
 * sets the image first, then the text, then the listener.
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

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mellelio.R
import com.mellelio.glide.GlideApp
import com.mellelio.response.Job

import java.util.ArrayList

class JobAdapter(private var items: ArrayList<Job>, val context: Context) :
    RecyclerView.Adapter<JobAdapter.JobsVH>() {

    class JobsVH(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.title)
        private val description: TextView = view.findViewById(R.id.description)
        private val date: TextView = view.findViewById(R.id.date)
        private val category: TextView = view.findViewById(R.id.category)
        val image: ImageView = view.findViewById(R.id.img_url)

        /**
         * Fills only the text views; the image is handled in onBindViewHolder.
         */
        fun setItem(job: Job) {
            title.text = job.title
            description.text = job.description
            date.text = "Date : " + job.date
            category.text = "Tags : " + job.category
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobsVH {
        // Reuses single_current_affair_item, so that layout must hold the view ids JobsVH looks
        // up.
        return JobsVH(
            LayoutInflater.from(context)
                .inflate(R.layout.single_current_affair_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: JobsVH, position: Int) {
        val job = items[position]

        // A null img_url starts no load and clears what a recycled row still shows or loads.
        if (job.img_url != null) {
            GlideApp.with(context)
                .load(job.img_url)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(holder.image)
        } else GlideApp.with(context).clear(holder.image)

        holder.setItem(job)

        holder.itemView.setOnClickListener {
            // The check runs at tap time on the job captured at bind time; an empty url does
            // nothing.
            if (job.url.isNotEmpty()) {
                val openURL = Intent(Intent.ACTION_VIEW)
                openURL.data = Uri.parse(job.url)
                try {
                    context.startActivity(openURL)
                } catch (e: ActivityNotFoundException) {
                    // Nothing opens this link (no scheme, or no app for it): the tap does nothing.
                }
            }
        }
    }
}
