/*
 * Shows each Image.Data entry's image in a zoomable PhotoView, loading it through Glide each time
 * a row is bound.
 */
package com.mellelio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mellelio.R
import com.mellelio.glide.GlideApp
import com.mellelio.response.Image
import com.github.chrisbanes.photoview.PhotoView

class TopicAdapter(private var items: MutableList<Image.Data>,
        val context: Context) : RecyclerView.Adapter<TopicAdapter.TopicVH>() {
    class TopicVH(view: View) : RecyclerView.ViewHolder(view) {
        val image: PhotoView = view.findViewById(R.id.image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicVH {
        return TopicVH(
                LayoutInflater.from(context).inflate(R.layout.single_image_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: TopicVH, position: Int) {
        val img = items[position]
        GlideApp.with(context)
                .load(img.image)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(holder.image)

    }

    override fun getItemCount(): Int = items.size

    /**
     * Ids equal positions, so the row at position 3 reports id 3.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * One view type for every row, so any holder can be recycled for any position.
     */
    override fun getItemViewType(position: Int): Int {
        return 1
    }

}
