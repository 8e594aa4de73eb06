/*
 * Shows the notes of one sub-sector, titled by the "sub_sector_name" extra and fetched by the
 * "sub_sector_id" extra. onCreate prepares the list with the loading and empty-text views hidden,
 * then getNotes sends the id with the headers from Utils through the lazily built service. A
 * successful response fills a NotesAdapter, and any failure shows the error dialog; the loading
 * dialog opens before the request and is closed in finally.
 */
package com.mellelio.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellelio.R
import com.mellelio.adapter.NotesAdapter
import com.mellelio.dialog.ErrorDialog
import com.mellelio.dialog.LoadingDialog
import com.mellelio.retrofit.APIs
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.Utils
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotesTopicActivity : BaseActivity() {

    internal val errorDialog = ErrorDialog()

    internal val dialog: LoadingDialog by lazy {
        LoadingDialog()
    }

    /**
     * Built with this activity on the first request in getNotes.
     */
    internal val service: APIs by lazy {
        NetworkClient.create(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notes_topic)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val strTitle = intent.getStringExtra("sub_sector_name")
        supportActionBar!!.setTitle(strTitle)

        val progressBar = findViewById<LinearLayout>(R.id.loading)
        progressBar.visibility = View.GONE

        val error_text = findViewById<TextView>(R.id.error_text)
        error_text.visibility = View.GONE

        val rv_notes = findViewById<RecyclerView>(R.id.notes_list)
        rv_notes.itemAnimator = DefaultItemAnimator()

        rv_notes.setHasFixedSize(true)

        findViewById<RecyclerView>(R.id.notes_list).layoutManager = LinearLayoutManager(this)

        // View type 1 keeps no recycled views, so each such row is newly created instead of
        // reused.
        rv_notes.recycledViewPool.setMaxRecycledViews(1, 0)

        val sub_id = intent.getStringExtra("sub_sector_id")
        Log.d("MYT", sub_id)
        getNotes(sub_id)
    }

    private fun getNotes(subid: String) {
        val headers = Utils.getHeaders(this@NotesTopicActivity)

        val params = HashMap<String, String>()
        params["sub_sector_id"] = subid

        dialog.show(supportFragmentManager, "loading_dialog")

        // The coroutine is cancelled with the activity's lifecycle, and its body runs on Main so
        // it can set the adapter and show dialogs directly.
        lifecycleScope.launch(Dispatchers.IO) {
           withContext(Dispatchers.Main) {
               try {
                   val response = service.getNotes(headers, params)
                   if (response.isSuccessful) {
                       // A null body throws here, and the catch turns it into the error dialog.
                       val notesResponse = response.body()!!
                       if (notesResponse.status) {
                           val notesList = notesResponse.data
                           findViewById<RecyclerView>(R.id.notes_list).adapter = NotesAdapter(notesList, this@NotesTopicActivity)
                           // An empty list still gets an adapter with no rows, and error_text then
                           // acts as the empty-state message.
                           if (notesList.isEmpty()) {
                               findViewById<TextView>(R.id.error_text).visibility = View.VISIBLE
                           } else {
                               findViewById<TextView>(R.id.error_text).visibility = View.GONE
                           }
                       } else errorDialog.show(supportFragmentManager, "error_dialog")
                       dialog.dismiss()
                   } else {
                       errorDialog.show(supportFragmentManager, "error_dialog")
                   }
               } catch (e: Exception) {
                   errorDialog.show(supportFragmentManager, "error_dialog")
               } finally {
                   // This runs on success, on an unsuccessful response and on an exception, so the
                   // loading dialog is always closed.
                   dialog.dismiss()
               }
           }
       }
    }
}
