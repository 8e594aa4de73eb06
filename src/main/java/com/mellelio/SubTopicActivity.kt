/*
 * Screen that lists the sub topics of a subject and topic handed over in the launching intent,
 * using the PDF or the video endpoint depending on the "pdf" extra. onCreate reads the extras,
 * shows the loading dialog and calls getFilter. getFilter requests the list and puts a
 * SubjectAdapter on the recycler view. A failed response or any exception shows the error dialog
 * instead, and the loading dialog is dismissed in every case.
 */
package com.mellelio

import android.os.Bundle
import android.widget.ArrayAdapter

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.mellelio.activities.BaseActivity
import com.mellelio.adapter.SubjectAdapter
import com.mellelio.dialog.ErrorDialog
import com.mellelio.dialog.LoadingDialog
import com.mellelio.retrofit.APIs
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.Utils

import kotlinx.android.synthetic.main.activity_filters.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SubTopicActivity : BaseActivity() {

    private var subjectArray = ArrayList<String>()
    private val subjectAdapter: ArrayAdapter<String> by lazy {
        ArrayAdapter(this@SubTopicActivity, R.layout.filter_spinner_row, subjectArray)
    }
    private val errorDialog = ErrorDialog()
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog() }
    /**
     * Built on first use, which is the request in getFilter.
     */
    private val service: APIs by lazy { NetworkClient.create(this@SubTopicActivity) }

    private var isPdf = false
    private var subjectName = ""
    private var topicName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filters)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Sub Topic"
        loadingDialog.show(supportFragmentManager, "loading_dialog")
        isPdf = intent.getBooleanExtra("pdf", false)
        // Both "subject" and "topic" extras are required; if either is missing, this throws before
        // any request is made.
        subjectName = intent.getStringExtra("subject")!!
        topicName = intent.getStringExtra("topic")!!
        recyclerView_subject_list.layoutManager = LinearLayoutManager(this@SubTopicActivity)
        getFilter()
    }

    // Loads the sub topics of the subject and topic, from the PDF or the video list
    private fun getFilter() {
        // The coroutine immediately switches to Main, so the request handling, adapter assignment
        // and dialog calls all run on the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                try {
                    // Only the request gets the encoded names; the adapter receives the raw
                    // subjectName and topicName.
                    val enSubjectName = Utils.getEncodeString(subjectName)
                    val enTopicName = Utils.getEncodeString(topicName)
                    val response = if (isPdf) {
                        service.getPDFSubTopicSubjectWise(
                            Utils.getHeaders(this@SubTopicActivity),
                            enSubjectName,
                            enTopicName
                        )
                    } else {
                        service.getVideoSubTopicSubjectWise(
                            Utils.getHeaders(this@SubTopicActivity),
                            enSubjectName,
                            enTopicName
                        )
                    }
                    if (response.isSuccessful) {
                        // A successful response without a body throws here, and the catch below
                        // turns that into the error dialog.
                        val body = response.body()!!
                        recyclerView_subject_list.adapter =
                            SubjectAdapter(this@SubTopicActivity, body.SubTopic, isPdf, 2, subjectName, topicName)
                    } else errorDialog.show(supportFragmentManager, "error_dialog")
                } catch (e: Exception) {
                    errorDialog.show(supportFragmentManager, "error_dialog")
                } finally {
                    // Runs after success, an error response or an exception, so the dialog shown
                    // in onCreate is always closed.
                    loadingDialog.dismiss()
                }
            }
        }
    }
}
