/*
 * Shows the exam list screen: a vertical list backed by an ExamAnalysisAdapter built with an empty
 * exam list, plus an up button and a title in the action bar.
 */
package com.mellelio.analysis

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellelio.R
import com.mellelio.activities.BaseActivity

class ExamListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_list)
        findViewById<RecyclerView>(R.id.exam_list).layoutManager=LinearLayoutManager(this)
        // Each tap on a row starts AnalysisActivity.
        findViewById<RecyclerView>(R.id.exam_list).adapter=ExamAnalysisAdapter(ArrayList(),this)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title="Exam List"
    }
}
