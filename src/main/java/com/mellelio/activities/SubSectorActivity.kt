/*
 * Shows the sub-sectors of one sector. onCreate reads the title and sector id from the launching
 * intent, sets up the list, then calls getSubSectors. That method shows a loading dialog, requests
 * the data through the APIs service and fills the list with a SubSectorAdapter. A failed request
 * or exception shows the error dialog, and the finally block dismisses the loading dialog on every
 * path.
 */
package com.mellelio.activities

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellelio.R
import com.mellelio.adapter.SubSectorAdapter
import com.mellelio.dialog.ErrorDialog
import com.mellelio.dialog.LoadingDialog
import com.mellelio.retrofit.APIs
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SubSectorActivity : BaseActivity() {

    /**
     * One instance is shared by all three error paths in getSubSectors.
     */
    val errorDialog: ErrorDialog = ErrorDialog()

    private val dialog : LoadingDialog by lazy {
        LoadingDialog()
    }

    /**
     * Lazy, so the client is created from the activity only on the first request, after onCreate
     * has started.
     */
    private val service : APIs by lazy {
        NetworkClient.create(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub_sector)
        val title = intent.getStringExtra("title")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(title)
        findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
        findViewById<TextView>(R.id.error_text).visibility = View.GONE
        findViewById<RecyclerView>(R.id.sub_sector_list).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.sub_sector_list).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.sub_sector_list).layoutManager = LinearLayoutManager(this)
        // Views of view type 1 are never kept in the recycled pool.
        findViewById<RecyclerView>(R.id.sub_sector_list).recycledViewPool.setMaxRecycledViews(1,0)
        // The launching intent must carry "sectorId"; without it this throws before any request is
        // made.
        val sectorId = intent.getStringExtra("sectorId")!!
        getSubSectors(sectorId)
    }

    private fun getSubSectors(sectorId : String) {
        val headers = Utils.getHeaders(this)
        val parameters = HashMap<String,String>()
        parameters["sector_id"] = sectorId
        dialog.show(supportFragmentManager, "loading_dialog")
        // lifecycleScope cancels this coroutine when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            // The call and all view updates run on the main dispatcher, so views can be changed
            // directly.
            withContext(Dispatchers.Main) {
                try {
                    val response = service.getSubSectors(headers,parameters)
                    if (response.isSuccessful) {
                        // A null body throws here, which the catch below turns into the error
                        // dialog.
                        val result = response.body()!!
                        // When status is false, no adapter is set and the error dialog is shown.
                        if (result.status) {
                            val data = result.data
                            findViewById<RecyclerView>(R.id.sub_sector_list).adapter =
                                SubSectorAdapter(data,this@SubSectorActivity)
                            // A successful but empty list leaves the error text visible over the
                            // empty list.
                            if (data.isEmpty()) {
                                findViewById<TextView>(R.id.error_text).visibility = View.VISIBLE
                            } else {
                                findViewById<TextView>(R.id.error_text).visibility = View.GONE
                            }
                        } else errorDialog.show(supportFragmentManager, "error_dialog")
                        dialog.dismiss()
                    } else {
                        errorDialog.show(supportFragmentManager, "error_dialog");
                    }
                } catch (e: Exception) {
                    errorDialog.show(supportFragmentManager, "error_dialog");
                } finally {
                    dialog.dismiss()
                }
            }
        }
    }
}
