/*
 * A RecyclerView adapter that lists topics, inflating item_key_concept for each row and showing
 * its name and description. The list is passed in at construction, and the adapter has no method
 * to replace it. Each row is bound by ExamVH, which looks up its two text views once when it is
 * created.
 */
package com.mellelio.analysis

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mellelio.R
import com.mellelio.analysis.data.Topic

class KeyFocusConceptAdapter(private var items: List<Topic>, val context: Context) :
    RecyclerView.Adapter<KeyFocusConceptAdapter.ExamVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExamVH {
        val view = LayoutInflater.from(context).inflate(R.layout.item_key_concept, parent, false)
        return ExamVH(view)
    }

    override fun onBindViewHolder(viewHolder: ExamVH, position: Int) {
        viewHolder.setExam(items[position])
    }

    override fun getItemCount() = items.size

    /**
     * The id is the row position, so an id follows the position and not the topic.
     */
    override fun getItemId(position: Int) = position.toLong()

    /**
     * Every row uses the same view type, so any recycled holder fits any position.
     */
    override fun getItemViewType(position: Int) = 1

    class ExamVH(view: View) : RecyclerView.ViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.tv_title)
        private val des = view.findViewById<TextView>(R.id.tv_des)

        /**
         * Sets both fields on every bind, so a recycled holder shows none of its earlier topic's
         * text.
         */
        fun setExam(topic: Topic) {
            title.text = topic.topic_name
            des.text = topic.topic_description
        }
    }
}
