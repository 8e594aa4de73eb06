/*
 * Renders a list of SubjectReport entries as rows that each show a subject name and its mark.
 * onBindViewHolder only looks up the entry by position, and the holder's bindSubject copies the
 * fields into the two text views.
 */
package com.mellelio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mellelio.R

class SubjectOnReportAdapter(
    val context: Context,
    val list: MutableList<SubjectReport>
) : RecyclerView.Adapter<SubjectOnReportAdapter.ServicesVH>() {

    class ServicesVH(view: View) : RecyclerView.ViewHolder(view) {

        val tv_subject_name: TextView = view.findViewById(R.id.tv_subject_name)
        val tv_subject_mark: TextView = view.findViewById(R.id.tv_subject_mark)

        /**
         * The name gets a trailing colon, so a subject named Physics shows as "Physics:" beside
         * its mark, which is displayed as the raw string.
         */
        fun bindSubject(subjectReport: SubjectReport){
            tv_subject_name.text = "${subjectReport.subject_name}:"
            tv_subject_mark.text = subjectReport.sub_total_mark
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServicesVH {
        return ServicesVH(
            LayoutInflater.from(context).inflate(
                R.layout.item_subject_on_report, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ServicesVH, position: Int) {
        val subjectReport = list[position]
        holder.bindSubject(subjectReport)
    }

    override fun getItemCount(): Int = list.size
}
