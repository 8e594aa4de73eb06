/*
 * Shows a tabbed pager with one page per question of a result. The result id comes from the
 * fragment's arguments when the view is created, then the tab strip is linked to the pager and the
 * question list is fetched. The request runs only when the activity, headers and service are all
 * non-null. The response body is parsed with Gson into QuesRes, and each element's questionId
 * becomes a FragmentQuestionWiseTab page under childFragmentManager.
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
import com.mellelio.analysis.data.QuesRes
import com.mellelio.retrofit.APIs
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.Utils
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentQuestionWise : Fragment() {

    /**
     * Lazy, so its first read fixes the value; it stays null if no activity was attached then.
     */
    private val service: APIs? by lazy {
        activity?.let { NetworkClient.create(it) }
    }
    var resultId: String = ""

    companion object {
        private var ARG_RESULT_ID = "result_id"
        fun newInstance(resultId: String): FragmentQuestionWise {
            val args = Bundle().apply {
                putString(ARG_RESULT_ID, resultId)
            }
            val fragment = FragmentQuestionWise()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_question_wise, container, false)
        // A missing argument turns into the text "null" through toString, not an empty id.
        resultId = arguments?.getString(ARG_RESULT_ID).toString()
        initViews(rootView)
        return rootView
    }

    fun initViews(view: View) {
        // The tabs take their titles from whatever adapter the pager gets later.
        view.findViewById<TabLayout>(R.id.tab_layout_question)
            .setupWithViewPager(view.findViewById<ViewPager>(R.id.viewPager))

        activity?.let { Utils.getHeaders(it)?.let { headers -> service?.let { api -> getExamList(api, headers) } } }
    }

    private fun getExamList(
        service: APIs,
        headers: Map<String, String>
    ) {
        // The work switches to Main right away, and the view-lifecycle scope cancels it once the
        // view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                try {
                    val response = service.getExamList(headers, resultId)
                    if (response.isSuccessful) {
                        val json = response.body()!!.string()
                        val apiRes = Gson().fromJson(json, QuesRes::class.java)
                        // Three elements give tabs "1", "2" and "3"; a false status or empty list
                        // leaves the pager without an adapter.
                        if (apiRes.status && apiRes.data.isNotEmpty()) {

                            val adapter =
                                AnalysisPagerAdapter(activity as Context, childFragmentManager)
                            apiRes.data.forEachIndexed { index, element ->
                                adapter.addPageFragment(FragmentQuestionWiseTab.newInstance(resultId, element.questionId), "${index + 1}")
                            }

                            // The view can be gone by now, so a null view skips this.
                            view?.findViewById<ViewPager>(R.id.viewPager)?.adapter = adapter
                        }
                    }
                } catch (e: Exception) {
                    // A failed request leaves the view as an unsuccessful response does.
                }
            }
        }
    }
}
