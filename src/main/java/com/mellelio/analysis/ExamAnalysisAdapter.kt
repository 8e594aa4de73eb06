/*
 * Lists exams in a RecyclerView where tapping a row opens the analysis screen. Rows are inflated
 * from the exam list layout and share one view type.
 */
package com.mellelio.analysis

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mellelio.R
import com.mellelio.response.Exam
import java.text.SimpleDateFormat
import java.util.Locale

class ExamAnalysisAdapter(private var items: ArrayList<Exam>, val context:Context) : RecyclerView.Adapter<ExamAnalysisAdapter.ExamVH>() {


    /**
     * Formats as day/month/year, then a 12-hour time with an AM/PM marker, fixed to the US locale.
     */
    private val sdf=SimpleDateFormat("dd/MM/yyyy - hh:mm aa", Locale.US)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExamVH {
        val view=LayoutInflater.from(context).inflate(R.layout.item_exam_list,parent,false)
        return ExamVH(view)
    }

    override fun onBindViewHolder(viewHolder: ExamVH, position: Int) {

        viewHolder.itemView.setOnClickListener {
            context.startActivity(Intent(context,AnalysisActivity::class.java))
        }
    }

    /**
     * The row count is fixed at ten and does not depend on items.
     */
    override fun getItemCount()=10

    /**
     * Item ids are the row positions.
     */
    override fun getItemId(position: Int)=position.toLong()
    override fun getItemViewType(position: Int)=1

    class ExamVH(view: View):RecyclerView.ViewHolder(view)
}
