/*
 * Shows a student's answer sheet for one exam result in a WebView. onCreate reads the result id
 * and exam name from the launching intent, sets the title and builds the page address. onStart
 * loads that address each time the activity becomes visible. A progress bar tracks page loading,
 * any link the page tries to follow closes the activity, and the back key steps through the
 * WebView's history before leaving.
 */
package com.mellelio.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.ActionBar
import com.mellelio.R

class StudentAnswerSheetActivity : BaseActivity() {

    /**
     * Set in onCreate and read in home, which onStart calls afterwards, so it is initialized
     * before use.
     */
    private lateinit var url : String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_student_answer_sheet)

        // Assumes the theme provides an action bar; without one, the non-null assertion throws
        // here.
        val actionBar : ActionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)

        // The extra is read under this exact key, so callers must use the same spelling; if it is
        // absent, resultId is null and the concatenation below appends the text null.
        val resultId : String? = intent.getStringExtra("resutl_id")
        val examName : String? = intent.getStringExtra("examName")

        actionBar.title = examName

        url = "https://exam-portal.example/student/pdfStudentAnswerSheet/"+resultId
    }

    override fun onStart() {
        super.onStart()
        // Called on every start, so returning to this activity reloads the sheet.
        home()
    }

    private fun home() {

        val webView : WebView = findViewById<WebView>(R.id.webView)

        val webSettings : WebSettings = webView.settings
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.javaScriptEnabled = true

        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                val progressBar : ProgressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar.visibility = View.VISIBLE
            }

            // Returning true stops the WebView from navigating, and finish closes the screen
            // whenever the page tries to load another address.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                finish()
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                val progressBar : ProgressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar.visibility = View.GONE
            }
        }

        webView.loadUrl(url)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back first walks the WebView history; only when there is none does the default handling
        // close the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK
            && findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }
}
