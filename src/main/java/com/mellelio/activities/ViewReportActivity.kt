/*
 * Shows one exam report. It reads a Report from the launching intent, fetches the full result by
 * its result id through the APIs service, and fills the screen with student details, per-subject
 * marks and the time taken. The loading dialog is shown before the request and dismissed in the
 * finally block on every path. Any failure shows the error dialog and leaves the main view hidden.
 * The button opens the answer sheet screen with the same result id and exam name.
 */
package com.mellelio.activities

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.mellelio.R
import com.mellelio.dialog.ErrorDialog
import com.mellelio.dialog.LoadingDialog
import com.mellelio.response.Report
import com.mellelio.retrofit.APIs
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.Utils

import java.util.HashMap

import android.view.LayoutInflater
import android.view.View

import kotlinx.android.synthetic.main.activity_view_report.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ViewReportActivity : BaseActivity() {
    val errorDialog = ErrorDialog()
    internal val dialog: LoadingDialog by lazy { LoadingDialog() }

    private val service: APIs by lazy {
        NetworkClient.create(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_report)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Kept hidden until a successful response whose status is true makes it visible, so a
        // failed load never shows empty fields.
        main_view.visibility = View.INVISIBLE
        subject_list.layoutManager = LinearLayoutManager(this)
        // The launching intent must carry a Report under the key "data", since its fields are read
        // below without null checks.
        val report = intent.getParcelableExtra<Report>("data")
        supportActionBar!!.title = report.exam_id
        // The same resutl_id is later passed to the answer sheet screen by the button.
        getData(service, Utils.getHeaders(this), report.resutl_id)
        button.setOnClickListener {
            startActivity(
                Intent(this, StudentAnswerSheetActivity::class.java)
                    .putExtra("resutl_id", report.resutl_id)
                    .putExtra("examName", report.exam_id)
            )
        }
    }

    private fun getData(api: APIs, headers: HashMap<String, String>, resultId: String) {
        dialog.show(supportFragmentManager, "loading_dialog")
        lifecycleScope.launch(Dispatchers.IO) {
            // The block switches straight to the main dispatcher, so the viewResult call and all
            // view updates below run in the main context.
            withContext(Dispatchers.Main) {
                try {
                    val response = api.viewResult(headers, resultId)

                    if (response.isSuccessful) {
                        // If status is false, main_view stays invisible and the error dialog is
                        // shown.
                        if (response.body()!!.status) {
                            val data = response.body()!!
                            main_view.visibility = View.VISIBLE

                            val subjectData = data.subject_data
                            if (subjectData != null) {
                                for (subject in subjectData) {
                                    // Each subject gets its own inflated row appended to
                                    // ll_subject. Rows are added, never cleared, so running
                                    // getData twice would list the subjects twice.
                                    val view = LayoutInflater.from(this@ViewReportActivity).inflate(R.layout.item_subject_on_report, null, false)
                                    val tv_subject_mark: TextView = view.findViewById(R.id.tv_subject_mark)
                                    val tv_subject_name: TextView = view.findViewById(R.id.tv_subject_name)
                                    tv_subject_name.text = subject.subject_name
                                    tv_subject_mark.text = subject.sub_total_mark
                                    ll_subject.addView(view)
                                }
                            }

                            name.text = data.stu_name
                            email.text = data.stu_email
                            mobile.text = data.stu_mobile
                            address.text = data.stu_address
                            enrollment.text = data.stu_enrollment
                            group_name.text = data.group_name
                            exam_name.text = data.exam_name
                            // total_marks is converted with toString, while total_get_marks is
                            // assigned as it is.
                            max_marks.text = data.total_marks.toString()
                            total_get_marks.text = data.total_get_marks
                            assigned_time.text = "${data.exam_duration} Minutes"
                            // total_time is split into whole minutes and remaining seconds
                            val timeTaken = data.total_time
                            // For example, 125 seconds gives minutes 2 and seconds 5, shown as "2
                            // Minutes, 5 Seconds".
                            val minutes = timeTaken / 60
                            val seconds = timeTaken - minutes * 60
                            var msg = ""

                            // Exactly 60 seconds gives "1 Minute," with no seconds part. Under a
                            // minute gives only " 45 Seconds" with a leading space, and zero
                            // leaves the text empty.
                            if (minutes == 1) {
                                msg = "$minutes Minute,"
                            } else if (minutes > 1) {
                                msg = "$minutes Minutes,"
                            }

                            if (seconds != 0) {
                                msg += " $seconds Seconds"
                            }
                            time_taken.text = msg
                        } else errorDialog.show(supportFragmentManager, "error_dialog")
                    } else {
                        errorDialog.show(supportFragmentManager, "error_dialog")
                    }
                } catch (ex: Exception) {
                    // This also catches the exception from the !! on a null body, so it ends in
                    // the error dialog as well.
                    errorDialog.show(supportFragmentManager, "error_dialog")
                } finally {
                    // Runs after success, error status or exception alike, so the loading dialog
                    // never stays open.
                    dialog.dismiss()
                }
            }
        }
    }
}
