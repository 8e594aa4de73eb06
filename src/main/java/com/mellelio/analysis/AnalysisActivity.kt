/*
 * Shows an exam result's analysis in three tabs. onCreate reads the result id from the launching
 * intent, links the tab strip to the pager and requests the overall report. The reply decides
 * whether the pager gets its fragments or the screen closes. A loading dialog covers the request,
 * and an error dialog appears on a failed reply or exception.
 */
package com.mellelio.analysis

import android.os.Bundle
import android.widget.Toast
import com.mellelio.R
import com.mellelio.activities.BaseActivity
import com.mellelio.analysis.data.OVerallRes
import com.mellelio.dialog.ErrorDialog
import com.mellelio.dialog.LoadingDialog
import com.mellelio.retrofit.APIs
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.Utils
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AnalysisActivity : BaseActivity() {
    private var resultId: String = ""
    /**
     * Pages are added only after a successful reply, and then the adapter is set on the pager.
     */
    val pagerAdapter = AnalysisPagerAdapter(this, supportFragmentManager)
    private val errorDialog = ErrorDialog()
    private val dialog: LoadingDialog by lazy { LoadingDialog() }
    private val service: APIs by lazy { NetworkClient.create(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_analysis)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Analysis"
        resultId = intent.getStringExtra("id")
        // Tab labels come from the adapter's page titles once an adapter is set on the pager after
        // the report loads.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        getAnalysisReport(service, Utils.getHeaders(this))


    }

    private fun getAnalysisReport(api: APIs, headers: Map<String, String>) {
        dialog.show(supportFragmentManager, "loading_dialog")
        lifecycleScope.launch(Dispatchers.IO) {

            withContext(Dispatchers.Main)
            {
                try {
                    // The result id read in onCreate selects the report, and the headers come from
                    // Utils.
                    api.getOverAllAnalysis(headers, resultId).let {

                        when {
                            it.isSuccessful -> {
                                val body = it.body()!!.string()
                                val res = Gson().fromJson(body, OVerallRes::class.java)
                                // A false status and an empty data list end the same way: a toast,
                                // then the activity finishes.
                                if (res.status) {
                                    val data=res.data
                                    if(data.isNotEmpty()){
                                        // Only the first entry feeds the Overall tab, together
                                        // with the speed and accuracy values from the response
                                        // root.
                                        val performance=res.data[0]
                                        pagerAdapter.addPageFragment(FragmentOverAll.newInstance(performance,resultId,res.calculateSpeed,res.calculateAccuracy),"Overall")
                                        pagerAdapter.addPageFragment(FragmentSubject.newInstance(resultId),"Subject")
                                        pagerAdapter.addPageFragment(FragmentQuestionWise.newInstance(resultId),"Question")
                                        // The adapter is attached after all three pages are added,
                                        // because its count is read from the fragment list.
                                        findViewById<ViewPager>(R.id.viewPager).adapter=pagerAdapter
                                    }else{
                                        Toast.makeText(applicationContext,"Analysis Data not Available",Toast.LENGTH_LONG).show()
                                        finish()
                                    }
                                }else{
                                    Toast.makeText(applicationContext,"Analysis Data not Available",Toast.LENGTH_LONG).show()
                                    finish()
                                }
                                dialog.dismiss()

                            }

                            else -> {

                                errorDialog.show(supportFragmentManager, "error_dialog")
                            }
                        }
                    }
                } catch (ex: Exception) {

                    // A null body, malformed JSON or an error thrown by the call all end here.
                    errorDialog.show(supportFragmentManager, "error_dialog")
                } finally {
                    // Runs on every path, so the loading dialog is dismissed even when the error
                    // dialog is shown.
                    dialog.dismiss()
                }
            }
        }
    }
}
