/*
 * Sets up the exam page in onCreate: the action bar shows the exam name, the web view runs
 * JavaScript and loads the exam address, and initExam reports the attempt after the load is
 * started. A progress bar covers the page until loading finishes. Both kinds of initExam failure,
 * a non-successful answer or a thrown exception, bring up the error dialog.
 */
package com.mellelio.activities

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.mellelio.R
import com.mellelio.dialog.ErrorDialog
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.SessionManagement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Takes an exam in a web view. Callers (ViewExamActivity, ExamAdapter) put "examName", "examUrl"
 * and "assigned_exam_id"; opening the page marks the attempt for the signed-in student.
 */
class WebActivity : BaseActivity() {

    val errorDialog: ErrorDialog = ErrorDialog()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = intent.getStringExtra("examName")

        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // Links the exam page follows open in this view, not in a browser.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Runs for every finished page; after the first, the bar is already hidden.
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            }
        }
        // A missing "examUrl" or "assigned_exam_id" extra throws on !! during onCreate.
        webView.loadUrl(intent.getStringExtra("examUrl")!!)

        initExam(intent.getStringExtra("assigned_exam_id")!!)
    }

    private fun initExam(assignedExamId: String) {
        // The call and the dialog both run on the main dispatcher; a response outside the 2xx
        // range and any exception share the same error dialog.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                try {
                    val studentId = SessionManagement.getStudentLoginData(this@WebActivity).student_id
                    val response = NetworkClient.create(this@WebActivity).initExam(assignedExamId, studentId)
                    if (!response.isSuccessful) errorDialog.show(supportFragmentManager, "error_dialog")
                } catch (t: Exception) {
                    errorDialog.show(supportFragmentManager, "error_dialog")
                }
            }
        }
    }
}
