/*
 * Lists plain strings as tappable rows and, on tap, starts the next screen of a drill-down chosen
 * by type. It passes the tapped string along with the subjectName, topicname and isPdf values the
 * adapter was built with. Type 0 treats the tapped string as a subject and type 1 as a topic under
 * subjectName. Type 2 treats it as a subtopic under subjectName and topicname, where isPdf then
 * picks a book list or a video list.
 */
package com.mellelio.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.mellelio.R
import com.mellelio.SubTopicActivity
import com.mellelio.TopicActivity
import com.mellelio.activities.BookListActivity
import com.mellelio.activities.VideoListActivity

/**
 * type picks the click target; any value other than 0, 1 or 2 leaves rows tappable but starting
 * nothing.
 */
class SubjectAdapter(
    val context: Context,
    var items: ArrayList<String>,
    val isPdf : Boolean,
    val type : Int,
    val subjectName: String,
    val topicname: String) : RecyclerView.Adapter<SubjectAdapter.ServicesVH>() {

    class ServicesVH(view: View) : RecyclerView.ViewHolder(view) {
        val tv_subject: AppCompatTextView = view.findViewById(R.id.tv_subject)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServicesVH {
        return ServicesVH(
            LayoutInflater.from(context).inflate(
                R.layout.item_subject, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ServicesVH, position: Int) {
        val sub = items[position]
        holder.tv_subject.text = sub
        // The listener is set anew on each bind, so a recycled row navigates for the string it now
        // shows rather than the one it showed before.
        holder.itemView.setOnClickListener {
            if (type == 0) {
                val intent = Intent(context, TopicActivity::class.java)
                intent.putExtra("subject", items[position])
                intent.putExtra("pdf", isPdf)
                context.startActivity(intent)
            } else if (type == 1) {
                val intent = Intent(context, SubTopicActivity::class.java)
                intent.putExtra("subject", subjectName)
                intent.putExtra("topic", items[position])
                intent.putExtra("pdf", isPdf)
                context.startActivity(intent)
            } else if (type == 2) {
                // At this level isPdf is not sent as an extra; it only decides which activity
                // opens.
                if (isPdf) {
                    val intent = Intent(context, BookListActivity::class.java)
                    intent.putExtra("subject", subjectName)
                    intent.putExtra("topic", topicname)
                    intent.putExtra("subtopic", items[position])
                    context.startActivity(intent)
                } else {
                    val intent = Intent(context, VideoListActivity::class.java)
                    intent.putExtra("subject", subjectName)
                    intent.putExtra("topic", topicname)
                    intent.putExtra("subtopic", items[position])
                    context.startActivity(intent)
                }
            }
        }
    }

    override fun getItemCount(): Int = items.size
}
