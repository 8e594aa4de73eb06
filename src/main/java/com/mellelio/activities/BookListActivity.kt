/*
 * Loads and lists the books for the subject, topic and subtopic named in the launching intent.
 * onCreate sets up the list, shows the loading dialog and reads the three extras. getBooks then
 * sends them, along with the optional course and center extras and the request headers, to
 * getBooksByFilter. A successful reply becomes the adapter's data and sets the empty-list message;
 * a failed reply or any exception shows the error dialog instead. The loading dialog is dismissed
 * whatever the outcome.
 */
package com.mellelio.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellelio.R
import com.mellelio.adapter.BookAdapter
import com.mellelio.dialog.ErrorDialog
import com.mellelio.dialog.LoadingDialog
import com.mellelio.retrofit.APIs
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BookListActivity : BaseActivity() {
    val errorDialog = ErrorDialog()
    private val dialog: LoadingDialog by lazy { LoadingDialog() }
    /**
     * Built on first use inside getBooks, with this activity passed to the client.
     */
    private val service: APIs by lazy { NetworkClient.create(this) }
    private var subjectName: String = ""
    private var topicName: String = ""
    private var subtopicname: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_list)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "PDFs"
        dialog.show(supportFragmentManager, "loading_dialog")
        findViewById<RecyclerView>(R.id.book_list).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.book_list).layoutManager = LinearLayoutManager(this)
        // Views of type 1 are never kept in the recycle pool, so each such row is created anew.
        findViewById<RecyclerView>(R.id.book_list).getRecycledViewPool()
            .setMaxRecycledViews(1, 0)

        // All three extras must be present; a missing one makes !! throw, and onCreate fails
        // before any request starts.
        subjectName = intent.getStringExtra("subject")!!
        topicName = intent.getStringExtra("topic")!!
        subtopicname = intent.getStringExtra("subtopic")!!
        Log.d("paramsss", "$subjectName $topicName $subtopicname")
        getBooks(subjectName, topicName, subtopicname)
    }

    private fun getBooks(subject: String, topic: String, subtopic: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            // The request and all view updates run on the main thread, in the activity's lifecycle
            // scope, which cancels them if the activity is destroyed.
            withContext(Dispatchers.Main) {
                try {
                    val params = HashMap<String, String>()
                    params["subject"] = Utils.getEncodeString(subject)
                    params["topic"] = Utils.getEncodeString(topic)
                    params["subtopic"] = Utils.getEncodeString(subtopic)
                    // Only the filter screen chooses a course and a center; the others send "".
                    params["course"] = intent.getStringExtra("course") ?: ""
                    params["center"] = intent.getStringExtra("center") ?: ""
                    val headers = Utils.getHeaders(this@BookListActivity)
                    val response = service.getBooksByFilter(headers, params)
                    if (response.isSuccessful) {
                        // A null body makes !! throw, and the catch below turns that into the
                        // error dialog.
                        val result = response.body()!!
                        findViewById<RecyclerView>(R.id.book_list).adapter = BookAdapter(
                            result,
                            this@BookListActivity
                        )

                        // An empty result still gets an adapter; for zero books error_text is
                        // shown over the empty list.
                        if (result.size == 0)
                            findViewById<TextView>(R.id.error_text).visibility = View.VISIBLE
                        else
                            findViewById<TextView>(R.id.error_text).visibility = View.GONE
                        dialog.dismiss()
                    } else {
                        errorDialog.show(supportFragmentManager, "error_dialog")
                    }
                } catch (e: Exception) {
                    errorDialog.show(supportFragmentManager, "error_dialog")
                } finally {
                    // Runs after success, a failed status or an exception, so the spinner is
                    // removed on each path.
                    dialog.dismiss()
                }
            }
        }
    }
}
