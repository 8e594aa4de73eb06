/*
 * Loads and shows one subject's analysis report inside a tab. The fragment is built with
 * newInstance, which stores the subject and result id as arguments. onCreateView reads them back,
 * finds the two charts and the topic list, and starts getSubjectReport. getSubjectReport calls the
 * API and parses the body with Gson. The first report then fills the text fields (setupData), the
 * pie chart and the stacked bar chart, and the topics fill the list. Those view fields are
 * assigned in onCreateView before the request starts, so the response handler can rely on them
 * being set.
 */
package com.mellelio.analysis

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.mellelio.R
import com.mellelio.analysis.data.Subject
import com.mellelio.analysis.data.SubjectReport
import com.mellelio.analysis.data.SubjectSingleRes
import com.mellelio.customviews.CircleProgressBar
import com.mellelio.retrofit.APIs
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.Utils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentSubjectTab : Fragment() {


    /**
     * Kotlin's lazy caches whatever the first read returns, including null. If the fragment is
     * detached on that first read, service stays null for the life of this instance.
     */
    private val service: APIs? by lazy { activity?.let { NetworkClient.create(it) } }
    lateinit var mPieChart: PieChart
    lateinit var mStackChartView: BarChart
    private lateinit var subject: Subject
    /**
     * Overwritten from the arguments in onCreateView before any request uses it.
     */
    private var resultId = ""
    lateinit var recyclerView: RecyclerView

    companion object {
        private const val ARG_SUBJECT = "subject"
        private const val ARG_RESULT_ID = "result_id"

        /**
         * Subject must be Serializable because it travels through putSerializable. Keeping both
         * values in arguments lets a recreated fragment read them again in onCreateView.
         */
        fun newInstance(subject: Subject, resultId: String): FragmentSubjectTab {
            val bundle = Bundle()
            bundle.putSerializable(ARG_SUBJECT, subject)
            bundle.putString(ARG_RESULT_ID, resultId)
            val fragment = FragmentSubjectTab()
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_subject_tab, container, false)
        mStackChartView = view.findViewById(R.id.chart_difficult)
        mPieChart = view.findViewById(R.id.pieChartView)
        // Throws if the fragment was not created through newInstance, because a missing argument
        // cannot be cast to the non-null Subject.
        subject = arguments?.getSerializable(ARG_SUBJECT) as Subject
        resultId = arguments?.getString(ARG_RESULT_ID).toString()
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.isNestedScrollingEnabled = false;
        // The request starts only when the headers and the service are both non-null. Otherwise no
        // request is made and the layout keeps whatever it shows after inflation.
        activity?.let { Utils.getHeaders(it) }?.let { header ->
            service?.let {
                getSubjectReport(
                    it,
                    header
                )
            }
        }

        return view
    }

    /**
     * Every lookup goes through view?., so any line whose view is gone or whose id is missing does
     * nothing instead of throwing. The request's coroutine is dispatched and runs after
     * onCreateView has returned, so view is normally set by the time this runs.
     */
    fun setupData(subjectReport: SubjectReport) {
        //exam Detail
        view?.findViewById<AppCompatTextView>(R.id.tv_exam_name)?.text =
            subjectReport.subjectName
        view?.findViewById<AppCompatTextView>(R.id.tv_overall_percentile)?.text =
            "${subjectReport.sub_overall_percentile}%"

        // An exception anywhere in this block skips its remaining lines but not the score, time
        // and difficulty fields below it.
        try {

            view?.findViewById<TextView>(R.id.tv_overall_perfromance)?.text =
                "${subjectReport.subjectWiseAnalysis}%"

            view?.findViewById<CircleProgressBar>(R.id.custom_progressBar)?.setProgress(subjectReport.subjectWiseAnalysis?.toFloat())

            // Replaces each "<br>" in the description with a space, so the line breaks become
            // plain spaces.
            view?.findViewById<TextView>(R.id.tv_overall_perfromance_des)?.text =
                subjectReport.performance_text.replace(
                    "<br>",
                    " "
                )
        } catch (e: Exception) {

        }

        view?.findViewById<AppCompatTextView>(R.id.tv_time_taken)?.text =
            subjectReport.totalTimeTaken
        view?.findViewById<AppCompatTextView>(R.id.tv_total_score)?.text =
            subjectReport.totalScore
        view?.findViewById<AppCompatTextView>(R.id.tv_attempted)?.text =
            subjectReport.attempted.toString()
        view?.findViewById<AppCompatTextView>(R.id.tv_growth)?.text =
            "${subjectReport.totalGrowth}%"
        view?.findViewById<AppCompatTextView>(R.id.tv_easy)?.text =
            "${subjectReport.easy}%"
        // The text shows the full value with a percent sign, while the progress bar receives only
        // the integer from toInt().
        view?.findViewById<ContentLoadingProgressBar>(R.id.pb_easy)
            ?.setProgress(subjectReport.easy.toInt())
        view?.findViewById<AppCompatTextView>(R.id.tv_medium)?.text =
            "${subjectReport.moderate}%"
        view?.findViewById<ContentLoadingProgressBar>(R.id.pg_medium)
            ?.setProgress(subjectReport.moderate.toInt())
        view?.findViewById<AppCompatTextView>(R.id.tv_hard)?.text =
            "${subjectReport.tough}%"
        view?.findViewById<ContentLoadingProgressBar>(R.id.pb_hard)
            ?.setProgress(subjectReport.tough.toInt())


    }


    /**
     * Draws three stacked bars at x = 0, 1 and 2. Each bar holds the right answers below the wrong
     * answers for one difficulty level. Touch is turned off and every axis except the bottom
     * labels is hidden.
     */
    fun setDifficultChart(mStackChartView: BarChart, subjectReport: SubjectReport) {


        val legend = mStackChartView.legend

        legend.isEnabled = true
        mStackChartView.legend.textColor = Color.WHITE
        mStackChartView.setNoDataText("No Data found")
        mStackChartView.setFitBars(false)
        mStackChartView.setTouchEnabled(false)
        mStackChartView.setDrawGridBackground(false)

        mStackChartView.axisLeft.setDrawGridLines(false)
        mStackChartView.axisRight.setDrawGridLines(false)
        mStackChartView.xAxis.setDrawGridLines(false)
        mStackChartView.xAxis.setDrawAxisLine(false)


        mStackChartView.setDrawGridBackground(false)

        mStackChartView.axisLeft.isEnabled = false
        mStackChartView.axisRight.isEnabled =false


        val description = mStackChartView.description
        description.isEnabled = false

        mStackChartView.xAxis.textColor = Color.WHITE
        mStackChartView.xAxis.mLabelWidth = 5
        mStackChartView.axisLeft.setDrawLabels(false)

        mStackChartView.description.textColor = Color.WHITE

        // A granularity of 1 keeps labels on whole indices, so the formatter maps 0, 1 and 2 to
        // the three difficulty names, each shown once.
        mStackChartView.xAxis.granularity = 1f

        val xValueList =
            arrayListOf<String>("Easy", "Moderate", "Tough")

        mStackChartView.xAxis.valueFormatter = IndexAxisValueFormatter(xValueList)
        mStackChartView.xAxis.position = XAxis.XAxisPosition.BOTTOM
        val yValueList = ArrayList<BarEntry>()


        // The order inside each floatArrayOf decides the stack order. Right answers come first
        // (bottom segment) and wrong answers second.
        yValueList.add(
            BarEntry(
                0f,
                floatArrayOf(
                    subjectReport.right_answers_easy.toFloat(),
                    subjectReport.wrong_answers_easy.toFloat()
                )
            )
        )

        yValueList.add(
            BarEntry(
                1f,
                floatArrayOf(
                    subjectReport.right_answers_moderate.toFloat(),
                    subjectReport.wrong_answers_moderate.toFloat()
                )
            )
        )

        yValueList.add(
            BarEntry(
                2f,
                floatArrayOf(
                    subjectReport.right_answers_tough.toFloat(),
                    subjectReport.wrong_answers_tough.toFloat()
                )
            )
        )


        // Colors are applied to stack segments by index: gray for the first value (right) and red
        // for the second (wrong). This matches the order of stackLabels.
        val colorList = ArrayList<Int>()
        colorList.add(Color.GRAY)
        colorList.add(Color.RED)


        // The empty label is used because, for stacked entries, the legend lists the stackLabels
        // instead.
        val set = BarDataSet(yValueList, "")


        set.setColors(colorList)


        set.stackLabels = arrayOf("correct", "Incorrect")


        set.valueTextColor = Color.WHITE
        set.valueTextSize = 10f
        val data = BarData(set)

        mStackChartView.data = data
        mStackChartView.description.textColor = Color.WHITE
        mStackChartView.invalidate()
        // The bars grow upward over 5000 ms.
        mStackChartView.animateY(5000)

    }


    /**
     * Builds three slices, with colors added in the same order as the entries. Slice sizes are
     * relative to their sum, for example right 6, wrong 4 and attempted 10 give slices of 30%, 20%
     * and 50%.
     */
    fun setPieChartData(mPieChart: PieChart, subjectReport: SubjectReport) {
        val l = mPieChart.legend
        l.isEnabled = false

        val entries = ArrayList<PieEntry>()
        val colorList = ArrayList<Int>()

        // !! throws if rightAnswers is null. The exception reaches the catch in getSubjectReport
        // after setupData has already filled the text, so the pie is left without data and the bar
        // chart is never drawn.
        var correct = subjectReport.rightAnswers?.toFloat()!!
        var incorrect = subjectReport.wrongAnswers


        entries.add(
            PieEntry(
                correct,
                "Correct"
            )
        )
        // The request ends with the view, so the fragment is attached when this reads resources.
        colorList.add(resources.getColor(R.color.color1))
        entries.add(
            PieEntry(
                incorrect.toFloat(),
                "Incorrect"
            )
        )
        colorList.add(resources.getColor(R.color.color2))

        entries.add(
            PieEntry(
                subjectReport.attempted.toFloat(),
                "Attempted"
            )
        )
        colorList.add(resources.getColor(R.color.color3))

        val dataSet = PieDataSet(entries, "")
        dataSet.setColors(colorList)


        val data = PieData(dataSet)
        data.setValueTextColor(Color.WHITE)


        // Values are drawn inside their slices.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE)
        dataSet.sliceSpace = 2f
        dataSet.selectionShift = 5f




        mPieChart.data = data
        // With the hole off, the chart is a full pie rather than a ring.
        mPieChart.isDrawHoleEnabled = false


        val description = mPieChart.description
        description.isEnabled = false

        mPieChart.setEntryLabelColor(Color.WHITE)


        // Animates both axes over 1400 ms.
        mPieChart.animateXY(1400, 1400)


    }

    /**
     * The coroutine starts on IO but moves straight to Main, so the API call, the parsing and
     * every view update run inside the main-dispatcher block. The scope belongs to the view's
     * lifecycle, so the coroutine is cancelled when the view is destroyed.
     */
    private fun getSubjectReport(api: APIs, header: MutableMap<String, String>) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                try {
                    val res = api.getSubjectWiseData(
                        header, resultId,
                        subject.subject_id.toString(), subject.sub_total_mark.toString(),
                        subject.total_subject_question.toString()
                    )
                    if (res.isSuccessful) {

                        // !! throws on a null body, and that exception ends in the catch below.
                        // The body is read once as a string and parsed with Gson.
                        val body = res.body()!!.string()
                        val result = Gson().fromJson(body, SubjectSingleRes::class.java)
                        // When status is false, nothing on screen changes.
                        if (result.status) {

                            val reports = result.subjectReports
                            if (reports.isNotEmpty()) {
                                // Only the first report is shown, and any later entries are
                                // ignored.
                                val data = reports[0]
                                setupData(data)
                                setPieChartData(mPieChart, data)
                                setDifficultChart(mStackChartView, data)
                            }

                            val topics = result.topics
                            // With no topics, the list keeps no adapter and stays empty.
                            if (topics.isNotEmpty()) {

                                recyclerView.adapter =
                                    KeyFocusConceptAdapter(topics, activity as Context);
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
