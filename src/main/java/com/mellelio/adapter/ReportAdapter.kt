/*
 * Lists Report objects, showing exam id, expiry, question count and attempt count, and gives each
 * row a result button. Tapping the button calls showOptions, which builds a dialog offering
 * "Report" and "Analysis". "Report" sends the whole Report to ViewReportActivity as the "data"
 * extra, so Report must be something an Intent extra can carry. "Analysis" sends its resutl_id to
 * AnalysisActivity as "id". The items list is read when binding and read again when "Analysis" is
 * picked.
 */
package com.mellelio.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mellelio.R
import com.mellelio.activities.ViewReportActivity
import com.mellelio.analysis.AnalysisActivity
import com.mellelio.response.Report

class ReportAdapter(
    private var items: ArrayList<Report>,
    val context: Context,
) : RecyclerView.Adapter<ReportAdapter.ReportVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportVH {
        val view = LayoutInflater.from(context).inflate(R.layout.single_report_item, parent, false)
        return ReportVH(view)
    }

    override fun onBindViewHolder(holder: ReportVH, position: Int) {
        val report = items[position]
        holder.setView(report)
        holder.resultButton.setOnClickListener {
            // Both the bound report and its position go along, because the two dialog branches
            // read the row in different ways.
            showOptions(report,position)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A new dialog is built on each tap; Close only dismisses it, and picking either item starts
     * that activity, after which the list dialog closes itself.
     */
    private fun showOptions(report: Report, position: Int) {
        val builder = AlertDialog.Builder(context)
        val options = arrayOf<CharSequence>("Report", "Analysis")
        builder.setNegativeButton("Close") { di: DialogInterface, i: Int -> di.dismiss() }
        // The index i follows the order of options, so reorder the labels and the when branches
        // together.
        builder.setItems(options) { dialogInterface: DialogInterface?, i: Int ->
            when (i) {
                0 -> {
                    context.startActivity(
                        Intent(
                            context,
                            ViewReportActivity::class.java
                        ).putExtra("data", report)
                    )
                }
                // This branch reads resutl_id through items[position] rather than report, so it
                // gives the same row only while the list still holds that element at that index.
                1 -> {
                    context.startActivity(
                        Intent(
                            context,
                            AnalysisActivity::class.java
                        ).putExtra("id", items[position].resutl_id)
                    )
                }
            }
        }
        builder.create().show()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int = 1

    class ReportVH(view: View) : RecyclerView.ViewHolder(view) {
        private val examId: TextView = view.findViewById(R.id.exam_id)
        private val examAssignTill: TextView = view.findViewById(R.id.examassign_till)
        private val examQuestion: TextView = view.findViewById(R.id.examquestion)
        private val studentAttempt: TextView = view.findViewById(R.id.student_attempt)
        /**
         * Left public because onBindViewHolder puts the click listener on this button rather than
         * on the whole row.
         */
        val resultButton: Button = view.findViewById(R.id.result_button)

        /**
         * Raw fields are joined with fixed words: an examquestion of 20 shows "20 Ques", and a
         * student_attempt of 3 shows "3 Attempts".
         */
        fun setView(report: Report) {
            examId.text = report.exam_id
            examAssignTill.text = "Expiry ${report.examassign_till}"
            examQuestion.text = "${report.examquestion} Ques"
            studentAttempt.text = "${report.student_attempt} Attempts"
        }
    }

}
