/*
 * Lists Exam items with name, expiry, question count, duration and attempts, and sets each row's
 * button from the exam's assign_from time and test_status. Tapping the row opens ViewExamActivity
 * with the exam. Once the exam has started, the button opens WebActivity with its name, web url
 * and assigned id when test_status is true, or ReportsActivity when it is false. Rows are
 * recycled, so each bind resets the button's text, tint and listener in every branch.
 */
package com.mellelio.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.mellelio.R
import com.mellelio.activities.ReportsActivity
import com.mellelio.activities.ViewExamActivity
import com.mellelio.activities.WebActivity
import com.mellelio.response.Exam

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class ExamAdapter(private var items: ArrayList<Exam>, val context: Context) :
    RecyclerView.Adapter<ExamAdapter.ExamVH>() {

    class ExamVH(view: View) : RecyclerView.ViewHolder(view) {
        private val examName: TextView = view.findViewById(R.id.exam_name)
        private val assignTill: TextView = view.findViewById(R.id.assign_till)
        private val totalQuestions: TextView = view.findViewById(R.id.total_questions)
        private val examDuration: TextView = view.findViewById(R.id.exam_duration)
        private val examAttempts: TextView = view.findViewById(R.id.exam_attempts)
        val startButton: Button = view.findViewById(R.id.start_button)

        fun setExam(exam: Exam) {
            examName.text = exam.exam_name
            assignTill.text = "Expiry Date: " + exam.assign_till
            // Counts become text before the fixed suffix, so 25 questions reads "25 Ques".
            totalQuestions.text = exam.total_questions.toString() + " Ques"
            examDuration.text = exam.exam_duration.toString() + " Min"
            examAttempts.text = exam.exam_attempts.toString() + " Attempts"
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExamVH {
        return ExamVH(
            LayoutInflater.from(context)
                .inflate(R.layout.single_exam_item, parent, false)
        )
    }

    /**
     * One formatter serves every bind. assign_from must match this pattern: day/month/four-digit
     * year, then 12-hour time with an AM/PM marker, which Locale.US reads the same on any device
     * locale.
     */
    private val sdf = SimpleDateFormat("dd/MM/yyyy - hh:mm aa", Locale.US)

    override fun onBindViewHolder(viewHolder: ExamVH, position: Int) {
        val exam = items[position]
        viewHolder.setExam(exam)

        viewHolder.itemView.setOnClickListener {
            val intent = Intent(context, ViewExamActivity::class.java)
            // The exam goes under "data" as a Parcelable.
            intent.putExtra("data", exam)
            context.startActivity(intent)
        }

        // An exam whose assignment starts in the future only shows as upcoming and gets no start action.
        val assignFrom = sdf.parse(exam.assign_from)
        // A result above zero means assign_from is later than now, so an exam that starts exactly
        // now counts as started.
        if (assignFrom.compareTo(Date()) > 0) {
            viewHolder.startButton.text = "Upcoming"
            viewHolder.startButton.backgroundTintList = ContextCompat.getColorStateList(context, R.color.colorPrimary)
            // A recycled row may still hold the start action of the exam it showed before.
            viewHolder.startButton.setOnClickListener(null)
        } else {
            // When test_status is false the button reads "View". When it is true, it gets back the
            // layout's "Start" and no tint, which a recycled row may have lost.
            if (!exam.test_status) {
                viewHolder.startButton.text = "View"
                viewHolder.startButton.backgroundTintList = ContextCompat.getColorStateList(context, R.color.colorPrimary)
            } else {
                viewHolder.startButton.text = "Start"
                viewHolder.startButton.backgroundTintList = null
            }

            // test_status is read again at tap time from the captured exam, so the destination
            // matches the label set above.
            viewHolder.startButton.setOnClickListener {
                if (exam.test_status) {
                    val intent = Intent(context, WebActivity::class.java)
                    intent.putExtra("examName", exam.exam_name)
                    intent.putExtra("examUrl", exam.exam_web_url)
                    intent.putExtra("assigned_exam_id", exam.assigned_exam_id)
                    context.startActivity(intent)
                } else {
                    // The reports screen gets no exam data in its intent.
                    val intent = Intent(context, ReportsActivity::class.java)
                    context.startActivity(intent)
                }
            }
        }
    }
}
