/*
 * Shows one exam passed in as a parcelable Exam under "data", filling in its dates, attempts,
 * marks and duration, and decides what the start button does from the start time and test_status.
 * Before the start time the button is hidden. After it, a true test_status opens the exam web
 * page, and a false one relabels the button "View" and opens reports.
 */
package com.mellelio.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.mellelio.R
import com.mellelio.response.Exam
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ViewExamActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_exam)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val exam: Exam = intent.getParcelableExtra("data")
        supportActionBar!!.title = exam.exam_name
        val startDate = findViewById<TextView>(R.id.start_date)
        startDate.text = exam.assign_from
        val endDate = findViewById<TextView>(R.id.end_date)
        endDate.text = exam.assign_till
        val examAttempts = findViewById<TextView>(R.id.exam_attempts)
        examAttempts.text = exam.exam_attempts
        val totalMarks = findViewById<TextView>(R.id.total_marks)
        totalMarks.text = exam.total_marks
        // hh is the 12-hour hour and aa the AM/PM marker, so assign_from must match this pattern
        // exactly, or parse throws ParseException.
        val formater = SimpleDateFormat("dd/MM/yyyy - hh:mm aa", Locale.US)
        val time = findViewById<TextView>(R.id.time)
        time.text = "${exam.exam_duration} Minutes"
        val myDate: Date = formater.parse(exam.assign_from)
        // Exams that have not started yet cannot be opened
        if(myDate > Date())
        {
            val startButton = findViewById<Button>(R.id.start_button)
            startButton.visibility = View.GONE
        }
        else{
            if(!exam.test_status)
            {
                val startButton = findViewById<Button>(R.id.start_button)
                startButton.text = "View"
            }
            val startButton = findViewById<Button>(R.id.start_button)
            startButton.setOnClickListener {
                // WebActivity gets the name, web URL and assigned exam id; the reports screen is
                // started with no extras.
                if(exam.test_status){
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra("examName",exam.exam_name)
                intent.putExtra("examUrl",exam.exam_web_url)
                intent.putExtra("assigned_exam_id",exam.assigned_exam_id)
                startActivity(intent)
                }
                else
                {
                    val intent = Intent(this, ReportsActivity::class.java)
                    startActivity(intent)
                }
            }
        }
    }
}
