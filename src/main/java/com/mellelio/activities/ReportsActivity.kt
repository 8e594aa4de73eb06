/*
 * Shows the student's reports as a list that loads more pages as the user scrolls. onCreate sets
 * up the RecyclerView, asks initReport for the first page at offset 0, and then attaches a scroll
 * listener that calls loadMore once the last row comes fully into view. Both fetches append to the
 * shared exams list that the adapter displays and then notify the adapter. The loadMore flag makes
 * sure only one next-page request is open at a time.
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
import com.mellelio.adapter.ReportAdapter
import com.mellelio.dialog.ErrorDialog
import com.mellelio.dialog.LoadingDialog
import com.mellelio.response.Report
import com.mellelio.retrofit.APIs
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReportsActivity : BaseActivity() {

    private val service by lazy { NetworkClient.create(this) }
    /**
     * The adapter is given the exams list itself, so appending to exams and calling
     * notifyDataSetChanged is how new rows appear.
     */
    private val adapter by lazy { ReportAdapter(exams, this) }
    private val dialog by lazy { LoadingDialog() }
    private val errorDialog = ErrorDialog()

    /**
     * Rows are only ever appended to this list, and its size is the offset sent for the next page.
     */
    private var exams: ArrayList<Report> = arrayListOf()
    /**
     * True while a next page may be asked for; loadMore clears it before each request and sets it
     * again only when a page brings rows.
     */
    var loadMore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reports)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "My Reports"

        // The loading footer stays hidden until a next-page request starts.
        findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
        findViewById<TextView>(R.id.error_text).visibility = View.GONE

        findViewById<RecyclerView>(R.id.report_list).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.report_list).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.report_list).layoutManager = LinearLayoutManager(this)
        // A limit of zero means no spare views of view type 1 are kept for reuse.
        findViewById<RecyclerView>(R.id.report_list).recycledViewPool.setMaxRecycledViews(1, 0)
        findViewById<RecyclerView>(R.id.report_list).adapter = adapter

        // The first page is requested before the scroll listener is attached.
        initReport(service, Utils.getHeaders(this))
        findViewById<RecyclerView>(R.id.report_list).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                    if (loadMore && layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == exams.size - 1) {
                        findViewById<LinearLayout>(R.id.loading).visibility = View.VISIBLE
                        loadMore(service, Utils.getHeaders(this@ReportsActivity))
                    }
                }
            }
        )
    }

    private fun initReport(api: APIs, headers: Map<String, String>) {
        dialog.show(supportFragmentManager, "loading_dialog")
        lifecycleScope.launch(Dispatchers.IO) {

            withContext(Dispatchers.Main) {

                try {
                    // Offset 0 asks for the first page.
                    val response = api.getStudentReports(headers, 0)
                    if (response.isSuccessful) {
                        val result = response.body()!!
                        if (result.status) {
                            result.data.let {
                                exams.addAll(it)
                                adapter.notifyDataSetChanged()

                                // An empty first page shows error_text as the list's empty state.
                                if (it.size == 0) {
                                    findViewById<TextView>(R.id.error_text).visibility =
                                        View.VISIBLE
                                } else {
                                    findViewById<TextView>(R.id.error_text).visibility = View.GONE
                                }
                            }
                        } else errorDialog.show(supportFragmentManager, "error_dialog")
                        dialog.dismiss()
                    } else errorDialog.show(supportFragmentManager, "error_dialog")
                } catch (e: Exception) {
                    errorDialog.show(supportFragmentManager, "error_dialog")
                } finally {
                    // The finally block dismisses the loading dialog on every path, including a
                    // thrown exception.
                    dialog.dismiss()
                }
            }
        }
    }

    private fun loadMore(api: APIs, headers: Map<String, String>) {
        // The offset is read before the request is sent; with 20 rows loaded, the request asks
        // from offset 20.
        val count = exams.size
        // No further page is asked for while this one is on its way, nor after it unless it
        // brings rows.
        loadMore = false
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                try {
                    // If the response fails or throws, loadMore stays false, so no further page is
                    // requested after an error.
                    val response = api.getStudentReports(headers, count)
                    if (response.isSuccessful) {
                        val result = response.body()!!
                        if (result.status) {
                            result.data.let {
                                // An empty page leaves loadMore false, which stops all further
                                // page requests for this activity.
                                if (it.size != 0) {
                                    exams.addAll(it)
                                    adapter.notifyDataSetChanged()
                                    // Paging is allowed again only after the new rows have been
                                    // appended.
                                    loadMore = true
                                } else loadMore = false
                            }
                        }
                        dialog.dismiss()
                    } else errorDialog.show(supportFragmentManager, "error_dialog")
                } catch (e: Exception) {
                    errorDialog.show(supportFragmentManager, "error_dialog")
                } finally {
                    // The loading footer is hidden whatever the outcome.
                    findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
                    dialog.dismiss()
                }
            }
        }
    }
}
