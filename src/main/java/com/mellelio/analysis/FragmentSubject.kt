/*
 * Shows one result's analysis as a tabbed pager with one page per subject, loaded from the
 * network. newInstance stores the result id in the arguments, and onCreateView reads it back
 * before initViews runs. initViews links the tabs to the pager. It starts the request only when
 * the activity, the request headers and the service all exist. getAnalysisReport parses the raw
 * response body with Gson into SubjectRes. When the status is true and the data is non-empty, it
 * fills the pager with one FragmentSubjectTab per item, titled by subject_name.
 */
package com.mellelio.analysis

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.mellelio.R
import com.mellelio.analysis.data.SubjectRes
import com.mellelio.retrofit.APIs
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.Utils
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentSubject : Fragment() {
    private lateinit var viewPager: ViewPager
    /**
     * Created on first access from the current activity and kept afterwards; it stays null if the
     * fragment has no activity at that moment.
     */
    private val service: APIs? by lazy {
        activity?.let {
            NetworkClient.create(it)
        }
    }
    /**
     * Empty until onCreateView reads it from the arguments.
     */
    private var resultId: String = ""
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_subject, container, false)
        // Read before initViews, because the request started there sends this id.
        resultId = arguments?.getString(ARG_RESULT_ID).toString()

        initViews(v)
        return v
    }

    companion object {
        private const val ARG_RESULT_ID = "result_id"


        fun newInstance(resultId: String): FragmentSubject {

            val args = Bundle()
            args.putString(ARG_RESULT_ID, resultId)
            val frag = FragmentSubject()
            frag.arguments = args

            return frag
        }

    }

    fun initViews(view: View) {
        viewPager = view.findViewById<ViewPager>(R.id.viewPager)
        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout_subject)
        // The pager has no adapter yet, so tabs appear only once the adapter is set after a
        // successful response.
        tabLayout.setupWithViewPager(viewPager)



        activity?.let {
            Utils.getHeaders(it)?.let { map ->
                service?.let { api ->
                    getAnalysisReport(api, map)

                }

            }
        }
    }

    private fun getAnalysisReport(api: APIs, headers: Map<String, String>) {
        // Tied to the view's lifecycle, so the request is cancelled when the view is destroyed;
        // the work then runs on Main, where the pager is touched.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                try {
                    val response = api.getSubjectAnalysis(headers, resultId)
                    // Check if the response was successful
                    if (response.isSuccessful) {
                        // The body is read as a raw string and parsed by hand instead of being
                        // converted by the client.
                        response.body()!!.let {

                            val resp = Gson().fromJson(
                                it.string(),
                                SubjectRes::class.java
                            )
                            if (resp.status) {
                                val list = resp.data

                                // An empty list leaves the pager without an adapter, so no tabs
                                // are shown.
                                if (list.isNotEmpty()) {
                                    // Uses the child fragment manager, so the page fragments
                                    // belong to this fragment.
                                    val adapter = AnalysisPagerAdapter(
                                        activity as Context,
                                        childFragmentManager
                                    )

                                    for (item in list) {

                                        adapter.addPageFragment(
                                            FragmentSubjectTab.newInstance(
                                                item,
                                                resultId
                                            ), item.subject_name
                                        )
                                    }
                                    // Assigned only after every page is added, so the tabs are
                                    // built from the full set of titles.
                                    viewPager.adapter = adapter
                                }

                            }
                        }


                    }
                } catch (e: Exception) {
                    // A failed request leaves the view as an unsuccessful response does.
                }
            }
        }
    }
}
