package com.mellelio.activities

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.mellelio.R
import com.mellelio.adapter.CAAdapter
import com.mellelio.adapter.JobAdapter
import com.mellelio.adapter.SectorAdapter
import com.mellelio.dialog.ErrorDialog
import com.mellelio.retrofit.APIs
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Three feeds over one list, chosen by tab: current affairs, jobs and notes (sectors, which lead on
 * to SubSectorActivity).
 */
class NoticeActivity : BaseActivity() {

    val errorDialog: ErrorDialog = ErrorDialog()

    private val service: APIs by lazy { NetworkClient.create(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Notice"
        findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
        findViewById<TextView>(R.id.error_text).visibility = View.GONE
        val list = findViewById<RecyclerView>(R.id.notice_list)
        list.itemAnimator = DefaultItemAnimator()
        list.setHasFixedSize(true)
        list.layoutManager = LinearLayoutManager(this)
        // All three adapters use view type 1; its holders are never pooled, as on the other lists.
        list.recycledViewPool.setMaxRecycledViews(1, 0)

        val tabs = findViewById<TabLayout>(R.id.notice_tabs)
        tabs.addTab(tabs.newTab().setText("Current Affairs"))
        tabs.addTab(tabs.newTab().setText("Jobs"))
        tabs.addTab(tabs.newTab().setText("Notes"))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                loadFeed(tab.position)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        loadFeed(0)
    }

    private fun loadFeed(position: Int) {
        val list = findViewById<RecyclerView>(R.id.notice_list)
        list.adapter = null
        findViewById<LinearLayout>(R.id.loading).visibility = View.VISIBLE
        findViewById<TextView>(R.id.error_text).visibility = View.GONE
        val headers = Utils.getHeaders(this)
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                try {
                    // Each feed gives its adapter and row count, or null when the portal answers
                    // status false. A null body throws and ends in the error dialog below.
                    val feed: Pair<RecyclerView.Adapter<*>, Int>? = when (position) {
                        0 -> service.getCurrentAffairs(headers).body()!!.let {
                            if (it.status) Pair(CAAdapter(it.data, this@NoticeActivity), it.data.size) else null
                        }
                        1 -> service.getJobs(headers).body()!!.let {
                            if (it.status) Pair(JobAdapter(it.data, this@NoticeActivity), it.data.size) else null
                        }
                        else -> service.getSectors(headers).body()!!.let {
                            if (it.status) Pair(SectorAdapter(it.data, this@NoticeActivity), it.data.size) else null
                        }
                    }
                    // An answer for a tab the user has already left is dropped.
                    if (position != findViewById<TabLayout>(R.id.notice_tabs).selectedTabPosition) return@withContext
                    if (feed == null) {
                        showError()
                    } else {
                        list.adapter = feed.first
                        // An empty feed shows error_text as the empty-list message.
                        findViewById<TextView>(R.id.error_text).visibility =
                            if (feed.second == 0) View.VISIBLE else View.GONE
                    }
                } catch (e: Exception) {
                    showError()
                } finally {
                    if (position == findViewById<TabLayout>(R.id.notice_tabs).selectedTabPosition) {
                        findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
                    }
                }
            }
        }
    }

    /** One dialog instance serves every tab, so it is shown only when not already up. */
    private fun showError() {
        if (!errorDialog.isAdded) errorDialog.show(supportFragmentManager, "error_dialog")
    }
}
