/*
 * Shows the topics of one subject, taken as PDF or video topics according to an intent flag.
 * onCreate reads the "pdf" and "subject" extras, shows the loading dialog and gives the list a
 * vertical layout, then getFilter requests the topics and attaches a SubjectAdapter to that list.
 * A failed response or a thrown exception shows the error dialog instead, and the loading dialog
 * is dismissed in every case.
 */
package com.mellelio

import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellelio.activities.BaseActivity
import com.mellelio.adapter.SubjectAdapter
import com.mellelio.dialog.ErrorDialog
import com.mellelio.dialog.LoadingDialog
import com.mellelio.retrofit.APIs
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TopicActivity : BaseActivity() {
    private var subjectArray = ArrayList<String>()
    private val subjectAdapter: ArrayAdapter<String> by lazy {
        ArrayAdapter<String>(
            this,
            R.layout.filter_spinner_row,
            subjectArray
        )
    }
    internal val errorDialog = ErrorDialog()
    /**
     * Read from the intent before getFilter runs; it picks the endpoint and is passed on to the
     * adapter.
     */
    internal var isPdf: Boolean = false
    internal val loadingDialog: LoadingDialog by lazy { LoadingDialog() }
    internal var subjectName: String = ""
    internal val service: APIs by lazy { NetworkClient.create(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filters)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Topic"
        // Shown before the request starts; the finally block in getFilter dismisses it.
        loadingDialog.show(supportFragmentManager, "loading_dialog")

        isPdf = intent.getBooleanExtra("pdf", false)
        // The "subject" extra is required, because the !! throws and ends onCreate if it is
        // absent.
        subjectName = intent.getStringExtra("subject")!!

        val recyclerViewSubjectList = findViewById<RecyclerView>(R.id.recyclerView_subject_list)
        recyclerViewSubjectList.layoutManager = LinearLayoutManager(this)
        getFilter()
    }

    private fun getFilter() {
        lifecycleScope.launch(Dispatchers.IO) {
            // Everything inside runs on the main dispatcher, so the views and dialogs below can be
            // touched directly.
            withContext(Dispatchers.Main) {
                try {
                    val response =
                        if (isPdf)
                            service.getPDFTopicSubjectWise(
                                Utils.getHeaders(this@TopicActivity),
                                Utils.getEncodeString(subjectName)
                            )
                        else
                            service.getVideoTopicSubjectWise(
                                Utils.getHeaders(this@TopicActivity),
                                Utils.getEncodeString(subjectName)
                            )

                    if (response.isSuccessful) {
                        // An empty success body makes !! throw, and the catch below turns that
                        // into the error dialog.
                        val dashboard = response.body()!!

                        val recyclerViewSubjectList =
                            findViewById<RecyclerView>(R.id.recyclerView_subject_list)
                        recyclerViewSubjectList.adapter = SubjectAdapter(
                            this@TopicActivity,
                            dashboard.Topic,
                            isPdf,
                            1,
                            subjectName,
                            ""
                        )
                    } else {
                        errorDialog.show(supportFragmentManager, "error_dialog")
                    }
                } catch (e: Exception) {
                    errorDialog.show(supportFragmentManager, "error_dialog")
                } finally {
                    // Runs after success, error and exception alike, so the loading dialog never
                    // stays open.
                    loadingDialog.dismiss()
                }
            }
        }
    }
}
