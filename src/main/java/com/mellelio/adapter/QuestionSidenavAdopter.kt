/*
 * Draws one numbered circle per entry in items and reports taps through OnQuestionSelect. Only the
 * size of the list is used: the label is the one-based position, never the stored Int. A tap hands
 * the zero-based position back to whoever implements the callback.
 */
package com.mellelio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mellelio.R

class QuestionSidenavAdopter(
    private var items: ArrayList<Int>, private val callback: OnQuestionSelect,
    private val context: Context,
) : RecyclerView.Adapter<QuestionSidenavAdopter.QuestionsVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionsVH {
        val view = LayoutInflater.from(context).inflate(R.layout.single_question_item, parent, false)
        return QuestionsVH(view)
    }

    override fun onBindViewHolder(viewHolder: QuestionsVH, position: Int) {
        // Position 0 shows "1" and position 4 shows "5", so the label is always one more than the
        // index sent to the callback.
        viewHolder.number.text = (position + 1).toString()
        viewHolder.itemView.setOnClickListener {
            // The position is captured when the row is bound, so it matches the tapped circle only
            // while the list is not reordered without a fresh bind.
            callback.OnCircleClick(position)
        }
    }

    override fun getItemCount(): Int = items.size
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int = 1

    class QuestionsVH(view: View) : RecyclerView.ViewHolder(view) {
        val number: TextView = view.findViewById(R.id.icon_text)
    }

    /**
     * The owner of the list implements this to learn which question circle was tapped, as a
     * zero-based index.
     */
    interface OnQuestionSelect {
        fun OnCircleClick(position: Int)
    }
}
