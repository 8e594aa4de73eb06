/*
 * Shows a list of subjects fetched from the server. The launching intent decides whether the PDF
 * subject list or the video subject list is requested. onCreate shows a loading dialog, records
 * that choice, gives the list a layout manager and then calls getFilter. getFilter makes the
 * request and, on success, attaches a SubjectAdapter. It shows the error dialog on an unsuccessful
 * response or on any exception, and dismisses the loading dialog in every case.
 */
package com.mellelio.activities

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellelio.R
import com.mellelio.adapter.SubjectAdapter
import com.mellelio.dialog.ErrorDialog
import com.mellelio.dialog.LoadingDialog
import com.mellelio.retrofit.APIs
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FiltersActivity : BaseActivity() {

    private val errorDialog = ErrorDialog()
    private val loadingDialog by lazy { LoadingDialog() }
    private val service: APIs by lazy { NetworkClient.create(this) }
    /**
     * Set once in onCreate before getFilter runs. It selects the endpoint and is also handed to
     * the adapter.
     */
    private var isPdf = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filters)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Subject"
        loadingDialog.show(supportFragmentManager, "loading_dialog")

        // Only the presence of the key counts, so a "pdf" extra with any value, even false,
        // selects the PDF list.
        isPdf = intent.hasExtra("pdf")

        val recyclerView: RecyclerView = findViewById(R.id.recyclerView_subject_list)
        recyclerView.layoutManager = LinearLayoutManager(this)

        getFilter()
    }

    private fun getFilter() {
        lifecycleScope.launch(Dispatchers.IO) {
            // The try block runs on the main dispatcher, so the findViewById, adapter and dialog
            // calls inside it happen on the main thread.
            withContext(Dispatchers.Main) {
                try {
                    when (isPdf) {
                        true -> {
                            val response = service.getSubjectPDFList(Utils.getHeaders(this@FiltersActivity))
                            if (response.isSuccessful) {
                                val responseBody = response.body()
                                // In the PDF branch a null Subject list leaves the list without an
                                // adapter and shows no error. The video branch has no such check.
                                if (responseBody!!.Subject != null) {
                                    val recyclerView: RecyclerView = findViewById(R.id.recyclerView_subject_list)
                                    recyclerView.adapter = SubjectAdapter(
                                        this@FiltersActivity,
                                        responseBody.Subject,
                                        isPdf,
                                        0,
                                        "",
                                        ""
                                    )
                                }
                            } else {
                                // Reached for any response whose isSuccessful is false.
                                errorDialog.show(supportFragmentManager, "error_dialog")
                            }
                        }
                        else -> {
                            val response = service.getSubjectVideos(Utils.getHeaders(this@FiltersActivity))
                            if (response.isSuccessful) {
                                val responseBody = response.body()
                                val recyclerView: RecyclerView = findViewById(R.id.recyclerView_subject_list)
                                recyclerView.adapter = SubjectAdapter(
                                    this@FiltersActivity,
                                    responseBody!!.Subject,
                                    isPdf,
                                    0,
                                    "",
                                    ""
                                )
                            } else {
                                errorDialog.show(supportFragmentManager, "error_dialog")
                            }
                        }
                    }
                } catch (e: Exception) {
                    // This also catches the NullPointerException from body()!! when a successful
                    // response has no body.
                    errorDialog.show(supportFragmentManager, "error_dialog")
                } finally {
                    // Runs after success, after an error dialog and after an exception alike, so
                    // the loading dialog never stays open.
                    loadingDialog.dismiss()
                }
            }
        }
    }
}
