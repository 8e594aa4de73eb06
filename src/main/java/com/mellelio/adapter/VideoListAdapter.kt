/*
 * Lists videos with their title and poster, and lets the play button open PlayVideoActivity for
 * that video's file_name, passed under the extra "url". Each bind sets the text, a fresh click
 * listener and a Glide poster load on the recycled holder.
 */
package com.mellelio.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mellelio.R
import com.mellelio.activities.PlayVideoActivity
import com.mellelio.glide.GlideApp
import com.mellelio.response.VideoResponseEquation

class VideoListAdapter(private var items: ArrayList<VideoResponseEquation>,
                       val context: Context) : RecyclerView.Adapter<VideoListAdapter.JobsVH>() {
    class JobsVH(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val image: ImageView = view.findViewById(R.id.img_url)
        val playButton: ImageButton = view.findViewById(R.id.play_video_button)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobsVH {
        return JobsVH(
                LayoutInflater.from(context).inflate(R.layout.single_video_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: JobsVH, position: Int) {
        val video = items[position]
        holder.title.text = video.video_title
        // The lambda captures the video bound here, so after recycling, the button plays whatever
        // entry the holder currently shows.
        holder.playButton.setOnClickListener {
            val intent = Intent(context, PlayVideoActivity::class.java)
            intent.putExtra("url", video.file_name)
            context.startActivity(intent)
        }
        // Unlike the image rows in TopicAdapter, posters load with Glide's default caching.
        GlideApp.with(context)
                .load(video.file_poster)
                .into(holder.image)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Ids are positions, and every row reports view type 1, so all holders are interchangeable.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return 1
    }

}
