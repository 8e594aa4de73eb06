/*
 * Shows a list of videos for the subject, topic and subtopic passed in the launching intent.
 * onCreate shows a loading dialog, prepares the RecyclerView and reads the three extras, then
 * calls getVideos. getVideos encodes the filters, fetches the matching videos, attaches an adapter
 * and toggles the empty-list text. A failure opens the error dialog, and the loading dialog is
 * dismissed either way.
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
import com.mellelio.adapter.VideoListAdapter
import com.mellelio.dialog.ErrorDialog
import com.mellelio.dialog.LoadingDialog
import com.mellelio.retrofit.APIs
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoListActivity : BaseActivity() {

    val loadingDialog: LoadingDialog by lazy { LoadingDialog() }
    /**
     * Built on first use in getVideos, with this activity as the context.
     */
    val service: APIs by lazy { NetworkClient.create(this) }
    val errorDialog: ErrorDialog = ErrorDialog()
    private var subjectName: String = ""
    private var topicName: String = ""
    private var subtopicname: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_list)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Videos"

        loadingDialog.show(supportFragmentManager,"loading_dialog")
        findViewById<RecyclerView>(R.id.video_list).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.video_list).layoutManager = LinearLayoutManager(this)
        // View type 1 keeps no recycled views in the pool, so rows of that type are not reused
        // from it.
        findViewById<RecyclerView>(R.id.video_list).recycledViewPool.setMaxRecycledViews(1, 0)
        // Each of the three extras must be present, because a missing one throws here.
        subjectName = intent.getStringExtra("subject")!!
        topicName = intent.getStringExtra("topic")!!
        subtopicname = intent.getStringExtra("subtopic")!!
        Log.d("paramsss",subjectName + " "+topicName+" "+subtopicname)
        getVideos(subjectName,topicName, subtopicname)
    }

    private fun getVideos(subject: String, topic: String, subtopic: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            // Everything below runs on the main thread, so views and dialogs can be touched
            // directly after the request returns.
            withContext(Dispatchers.Main) {
                try {
                    val map = HashMap<String, String>()
                    map["subject"] = Utils.getEncodeString(subject)
                    map["topic"] = Utils.getEncodeString(topic)
                    map["subtopic"] = Utils.getEncodeString(subtopic)
                    map["course"] = ""
                    map["center"] = ""
                    val response = service.getVideosByFilter(Utils.getHeaders(this@VideoListActivity),map)
                    // A null body throws, which the catch turns into the error dialog.
                    val data = response.body()!!
                    findViewById<RecyclerView>(R.id.video_list).adapter = VideoListAdapter(data,this@VideoListActivity)
                    // With an empty list, the error text is shown over the still-attached empty
                    // adapter.
                    if (data.size == 0){
                        findViewById<TextView>(R.id.error_text).visibility = View.VISIBLE
                    }else{
                        findViewById<TextView>(R.id.error_text).visibility = View.GONE
                    }
                } catch (e: Exception) {
                    errorDialog.show(supportFragmentManager, "error_dialog")
                } finally {
                    // Runs after both success and failure, so the loading dialog from onCreate is
                    // always closed.
                    loadingDialog.dismiss()
                }
            }
        }
    }
}
