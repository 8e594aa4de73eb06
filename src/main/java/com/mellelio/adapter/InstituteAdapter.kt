/*
 * Lists LoginStart.Data institutes with their name and a circle-cropped logo loaded by Glide. A
 * tapped row is reported through the InstituteAdapterInterface given at construction, which leaves
 * what a selection does to the caller.
 */
package com.mellelio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.mellelio.R
import com.mellelio.glide.GlideApp
import com.mellelio.response.LoginStart

import java.util.ArrayList

class InstituteAdapter(private var items: ArrayList<LoginStart.Data>,
val context: Context,
val callback: InstituteAdapterInterface
) :
    RecyclerView.Adapter<InstituteAdapter.InstituteVH>() {

    class InstituteVH(view: View) : RecyclerView.ViewHolder(view) {
        val instituteLogo: ImageView = view.findViewById(R.id.institute_logo)
        val instituteName: TextView = view.findViewById(R.id.institute_name)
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstituteVH {
        return InstituteVH(LayoutInflater.from(context).inflate(R.layout.select_institute_item, parent, false))
    }

    override fun onBindViewHolder(holder: InstituteVH, position: Int) {
        val item = items[position]
        holder.instituteName.text = item.institute_name

        // circleCropTransform crops the loaded bitmap to a circle before it is shown, whatever the
        // logo's shape.
        GlideApp.with(context)
            .asBitmap()
            .load(item.institute_logo)
            .apply(RequestOptions.circleCropTransform())
            .into(holder.instituteLogo)

        holder.itemView.setOnClickListener {
            // Passes the bound item itself, not its position, so the callback gets this institute
            // even if the list shifts later.
            callback.onInstituteSelect(item)
        }
    }

    /**
     * The creator of the adapter implements this; onInstituteSelect runs on the main thread, from
     * the row's click listener.
     */
    interface InstituteAdapterInterface{
        fun onInstituteSelect(institute: LoginStart.Data)
    }
}
