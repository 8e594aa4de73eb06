/*
 * Feeds an image slider with exactly three pages. Each page gets a drawable looked up by name at
 * bind time, which Glide loads into the page's ImageView. getCount fixes the page count at three,
 * and onBindViewHolder maps pages 0, 1 and 2 to header_image1, header_image2 and header_image3, so
 * the two must change together.
 */
package com.mellelio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.mellelio.R
import com.smarteist.autoimageslider.SliderViewAdapter

class SliderAdapter(
    private val context: Context,
) : SliderViewAdapter<SliderAdapter.SliderAdapterVH>() {

    override fun onCreateViewHolder(parent: ViewGroup): SliderAdapterVH {
        // Inflated with no parent, so the item root's layout params are not resolved against the
        // slider's container.
        val inflate: View = LayoutInflater.from(parent.context).inflate(R.layout.image_slider_layout_item, null)
        return SliderAdapterVH(inflate)
    }

    override fun onBindViewHolder(viewHolder: SliderAdapterVH, position: Int) {
        // A position outside 0 to 2 loads nothing and leaves the holder's previous image in place;
        // getCount keeps positions inside that range.
        when (position) {
            0 -> Glide.with(viewHolder.itemView).load(getImage("header_image1"))
                .into(viewHolder.imageViewBackground)
            1 -> Glide.with(viewHolder.itemView).load(getImage("header_image2"))
                .into(viewHolder.imageViewBackground)
            2 -> Glide.with(viewHolder.itemView).load(getImage("header_image3"))
                .into(viewHolder.imageViewBackground)
        }
    }

    private fun getImage(imageName: String): Int {
        // getIdentifier resolves the name against this app's drawables at run time and returns 0
        // when no drawable has that name.
        return context.resources.getIdentifier(imageName, "drawable", context.packageName)
    }

    /**
     * This must equal the number of branches in onBindViewHolder, or extra pages would show no new
     * image.
     */
    override fun getCount(): Int {
        return 3
    }

    class SliderAdapterVH(var itemView: View) : ViewHolder(itemView) {
        var imageViewBackground: ImageView = itemView.findViewById(R.id.iv_auto_image_slider)
    }

}
