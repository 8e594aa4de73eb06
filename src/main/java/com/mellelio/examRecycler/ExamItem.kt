/*
 * Wraps one Exam as a row for DiverseRecyclerAdapter: the item reports the Exam as its data and a
 * type taken from ItemType, inflates single_exam_item into a ViewHolder, and that holder caches
 * five TextViews and fills them from the Exam on each bind.
 */
package com.mellelio.examRecycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mellelio.R
import com.mellelio.response.Exam
import com.trading212.diverserecycleradapter.DiverseRecyclerAdapter

class ExamItem(val exam: Exam) : DiverseRecyclerAdapter.RecyclerItem<Exam, ExamItem.ViewHolder>() {


    override val data: Exam
        get() = exam

    override val type: Int
        get() = TYPE


    companion object {

        /**
         * Ordinal of SIMPLE_TEXT, so reordering ItemType changes this value.
         */
        val TYPE = ItemType.SIMPLE_TEXT.ordinal
    }


    override fun createViewHolder(parent: ViewGroup, inflater: LayoutInflater): ViewHolder {
        // attachToRoot is false; the parent only supplies layout params.
        val view = inflater.inflate(R.layout.single_exam_item, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : DiverseRecyclerAdapter.ViewHolder<Exam>(itemView) {

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        private val examName = itemView.findViewById<TextView>(R.id.exam_name)
        private val assignTill = itemView.findViewById<TextView>(R.id.assign_till)
        private val totalQuestions = itemView.findViewById<TextView>(R.id.total_questions)
        private val examDuration = itemView.findViewById<TextView>(R.id.exam_duration)
        private val examAttempts = itemView.findViewById<TextView>(R.id.exam_attempts)

        override fun bindTo(data: Exam?) {
            // Non-null assertion: binding null data throws NullPointerException.
            examName.text = data!!.exam_name
            // Values get fixed English prefixes or suffixes, e.g. a total_questions of 20 shows as
            // "20 Ques".
            assignTill.text = "Expiry Date: ${data.assign_till}"
            totalQuestions.text = "${data.total_questions} Ques"
            examDuration.text = "${data.exam_duration} Min"
            examAttempts.text = "${data.exam_attempts} Attempts"
        }
    }


}
