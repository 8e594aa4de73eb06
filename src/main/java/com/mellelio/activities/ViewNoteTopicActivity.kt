/*
 * Shows a list of topic images for the sub-subject whose id arrives in the launching intent.
 * onCreate sets the action bar title from the "title" extra, hides the loading and error views,
 * sets up the RecyclerView, then calls getImages. getImages shows a loading dialog and posts the
 * id to the API. A successful response with a true status fills a TopicAdapter; any other outcome
 * shows the error dialog.
 */
package com.mellelio.activities

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellelio.R
import com.mellelio.adapter.TopicAdapter
import com.mellelio.dialog.ErrorDialog
import com.mellelio.dialog.LoadingDialog
import com.mellelio.retrofit.APIs
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ViewNoteTopicActivity : BaseActivity() {
    private val errorDialog = ErrorDialog()
    private val dialog: LoadingDialog by lazy { LoadingDialog() }
    /**
     * Created on first access in getImages, with this activity passed to NetworkClient.create.
     */
    private val service: APIs by lazy { NetworkClient.create(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_note_topic)
        val title = intent.getStringExtra("title")

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(title)

        findViewById<LinearLayout>(R.id.loading).visibility = LinearLayout.GONE
        findViewById<TextView>(R.id.error_text).visibility = TextView.GONE

        findViewById<RecyclerView>(R.id.image_list).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.image_list).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.image_list).layoutManager = LinearLayoutManager(this)
        // View type 1 gets a pool size of 0, so views of that type are never kept for reuse.
        findViewById<RecyclerView>(R.id.image_list).recycledViewPool.setMaxRecycledViews(1, 0)

        // The !! throws if the extra is absent, so every launcher must supply "sub_subject_id".
        val subSubjectId: String = intent.getStringExtra("sub_subject_id")!!
        getImages(subSubjectId)
    }
    private fun getImages(subSubjectId : String){
        val headers = Utils.getHeaders(this)
        val map = HashMap<String, String>()
        map["sub_subject_id"] = subSubjectId
        dialog.show(supportFragmentManager, "loading_dialog")
        lifecycleScope.launch(Dispatchers.IO) {
            // The coroutine switches straight to Main, so the request and every view update below
            // run on the main thread.
            withContext(Dispatchers.Main) {
                try {
                    val response = service.getImages(headers,map)
                    if (response.isSuccessful) {
                        // When status is false, no adapter is set and the error dialog is shown.
                        if (response.body()!!.status) {
                            val data = response.body()!!.data
                            findViewById<RecyclerView>(R.id.image_list).adapter = TopicAdapter(data.toMutableList(), this@ViewNoteTopicActivity)
                            // The error text doubles as the empty-list message: it is visible for
                            // zero items and hidden otherwise.
                            findViewById<TextView>(R.id.error_text).visibility = if (data.isEmpty()) TextView.VISIBLE else TextView.GONE
                        } else errorDialog.show(supportFragmentManager, "error_dialog")
                        dialog.dismiss()
                    } else {
                        errorDialog.show(supportFragmentManager, "error_dialog")
                    }
                } catch (e: Exception) {
                    // Any exception, including one from body()!! on a null body, ends here.
                    errorDialog.show(supportFragmentManager, "error_dialog")
                } finally {
                    // Runs on every outcome, so the loading dialog is dismissed even after an
                    // exception.
                    dialog.dismiss()
                }
            }
        }
    }
}
