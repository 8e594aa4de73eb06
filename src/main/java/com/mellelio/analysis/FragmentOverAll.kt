/*
 * Shows one exam result. It reads an OverallPerformance, a result id, a speed and an accuracy from
 * the fragment arguments, then fills text views, progress bars, gauges and two bar charts from
 * them. It also starts two network requests whose responses fill a subject pie chart and a
 * recent-exams bar chart. newInstance packs the arguments and onCreateView unpacks them, storing
 * resultId before setUpDetails does all the view work. setUpDetails assigns mExamChartView and
 * mPieChart before it launches the requests, and the request coroutines read those fields later,
 * so the assignments must stay ahead of the launches.
 */
package com.mellelio.analysis

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.mellelio.R
import com.mellelio.analysis.data.Exam
import com.mellelio.analysis.data.ExamRes
import com.mellelio.analysis.data.OverallPerformance
import com.mellelio.analysis.data.Subject
import com.mellelio.analysis.data.SubjectRes
import com.mellelio.customviews.CircleProgressBar
import com.mellelio.retrofit.APIs
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.Utils
import com.github.anastr.speedviewlib.SpeedView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.PercentFormatter
import com.google.gson.Gson
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentOverAll : Fragment() {

    /**
     * Chart for correct and incorrect answers per difficulty, assigned and filled in setUpDetails.
     */
    lateinit var mStackChartView: BarChart
    /**
     * Assigned in setUpDetails but drawn only when the last-five-exams response arrives in
     * getLastFiveExams.
     */
    lateinit var mExamChartView: BarChart
    /**
     * Assigned in setUpDetails and filled only by a successful subject-analysis response in
     * getAnalysisReport.
     */
    lateinit var mPieChart: PieChart
    /**
     * Empty until onCreateView copies the argument in, and read later by getAnalysisReport as the
     * request parameter.
     */
    private  var resultId:String=""

    /**
     * Built on first use from the attached activity, and null when there is none, in which case
     * neither request is started.
     */
    private val service by lazy {
        activity?.let {
            NetworkClient.create(
                it
            )
        }
    }
    companion object {
        /**
         * Bundle key for the serialized performance; the other three arguments use literal keys,
         * which onCreateView and setUpDetails must read with the same spelling.
         */
        private var ARG_PERFORMANCE = "data"
        /**
         * Packs every input into the arguments Bundle so the values are still there when the
         * system recreates the fragment.
         */
        fun newInstance(performance: OverallPerformance, resultId:String,speed: Float, accuracy: Float): FragmentOverAll {
            val args = Bundle()
            args.putString("result_id", resultId)
            args.putFloat("speed", speed)
            args.putFloat("accuracy", accuracy)
            args.putSerializable(ARG_PERFORMANCE, performance)

            val fragment = FragmentOverAll()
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
        val view = inflater.inflate(R.layout.fragment_overll, container, false)
        // The cast is to a non-null type, so the fragment must be created through newInstance;
        // without that argument this line throws rather than reaching the null check in
        // setUpDetails.
        val performance = arguments?.getSerializable(ARG_PERFORMANCE) as OverallPerformance
        // With the key absent, the nullable toString gives the text "null", so resultId is never
        // left empty after this line.
        val id = arguments?.getString("result_id").toString()
        // Set before setUpDetails runs, because setUpDetails launches the request that sends
        // resultId.
        resultId=id
        setUpDetails(view, performance)
        return view
    }

    private fun setUpDetails(view: View, overallPerformance: OverallPerformance?) {
        // Returns with every view left as inflated when there is no performance.
        if (overallPerformance == null) return
        val tv_overall_performance = view.findViewById<TextView>(R.id.tv_overall_perfromance)
        tv_overall_performance.text = (overallPerformance.overall_performance.toString() + "%")
        // Any exception from the custom progress bar or the description text is swallowed here, so
        // the remaining fields below are still filled.
        try {
            val progressBar = view.findViewById<CircleProgressBar>(R.id.custom_progressBar)
            progressBar.setProgress(overallPerformance.overall_performance?.toFloat())
            val tv_overall_performance_des =
                view.findViewById<TextView>(R.id.tv_overall_perfromance_des)
            // Turns each "<br>" in the server text into a space, e.g. "Good<br>work" shows as
            // "Good work".
            tv_overall_performance_des.text = overallPerformance.performance_text.replace("<br>", " ")
        } catch (e: Exception) {

        }
        val tv_exam_name = view.findViewById<AppCompatTextView>(R.id.tv_exam_name)
        tv_exam_name.text = (overallPerformance.exam_name)
        val tv_overall_percentile =
            view.findViewById<AppCompatTextView>(R.id.tv_overall_percentile)
        tv_overall_percentile.text = (overallPerformance.overallPercentile.toString() + "%")
        val tv_time_taken = view.findViewById<AppCompatTextView>(R.id.tv_time_taken)
        tv_time_taken.text = (overallPerformance.time_taken)
        val tv_total_score = view.findViewById<AppCompatTextView>(R.id.tv_total_score)
        tv_total_score.text = (overallPerformance.total_score)

        val tv_attempted = view.findViewById<AppCompatTextView>(R.id.tv_attempted)
        tv_attempted.text = (overallPerformance.attempted)
        val tv_growth = view.findViewById<AppCompatTextView>(R.id.tv_growth)
        tv_growth.text = (overallPerformance.growth.toString() + "%")
        val tv_easy = view.findViewById<AppCompatTextView>(R.id.tv_easy)
        tv_easy.text = (overallPerformance.easy.toString() + "%")
        val pb_easy = view.findViewById<ContentLoadingProgressBar>(R.id.pb_easy)
        // The same integer values serve as percentage text and as progress, so each difficulty bar
        // fills in proportion to its percentage.
        pb_easy.progress = overallPerformance.easy
        val tv_medium = view.findViewById<AppCompatTextView>(R.id.tv_medium)
        tv_medium.text = (overallPerformance.moderate.toString() + "%")
        val pg_medium = view.findViewById<ContentLoadingProgressBar>(R.id.pg_medium)
        pg_medium.progress = overallPerformance.moderate
        val tv_hard = view.findViewById<AppCompatTextView>(R.id.tv_hard)
        tv_hard.text = (overallPerformance.tough.toString() + "%")
        val pb_hard = view.findViewById<ContentLoadingProgressBar>(R.id.pb_hard)
        pb_hard.progress = overallPerformance.tough

        val tb_total_attempted =
            view.findViewById<AppCompatTextView>(R.id.tv_total_attempted_self)
        tb_total_attempted.text = (overallPerformance.total_question_attempteed.toString())
        val tb_un_attempted = view.findViewById<AppCompatTextView>(R.id.tv_un_attempted)
        tb_un_attempted.text = (overallPerformance.un_question_attempteed.toString())
        val tb_correct = view.findViewById<AppCompatTextView>(R.id.tv_correct)
        tb_correct.text = (overallPerformance.correct.toString())
        val tb_incorrect = view.findViewById<AppCompatTextView>(R.id.tv_incorrect)
        tb_incorrect.text = (overallPerformance.incorrect.toString())
        val tv_score_total = view.findViewById<AppCompatTextView>(R.id.tv_score_total)
        tv_score_total.text = (overallPerformance.score_total)
        val tv_score_ind = view.findViewById<AppCompatTextView>(R.id.tv_score_ind)
        tv_score_ind.text = (overallPerformance.score_individual.toString())
        // append adds each value after the label text already in the layout instead of replacing
        // it.
        view.findViewById<AppCompatTextView>(R.id.tv_total_mark)
            .append(overallPerformance.total_marks.toString())
        view.findViewById<AppCompatTextView>(R.id.tv_student_attempted)
            .append(overallPerformance.total_student.toString())
        view.findViewById<AppCompatTextView>(R.id.tv_your_rank)
            .append(overallPerformance.your_rank.toString())
        val lineChartView = view.findViewById<BarChart>(R.id.lineChartView)
        // Draws three fixed bars for topper, average and own marks.
        setTopperData(lineChartView, overallPerformance)

        mExamChartView = view.findViewById<BarChart>(R.id.examChartView)
        mStackChartView = view.findViewById<BarChart>(R.id.chart_difficult)
        // Drawn at once from the performance; unlike the exam and pie charts, it needs no network
        // data.
        setDifficultChart(mStackChartView, overallPerformance)

        mPieChart = view.findViewById<PieChart>(R.id.pieChartView)
        // Percent mode is switched on before any data arrives; setPieChartData sets it again along
        // with the data.
        mPieChart.setUsePercentValues(true)
        // A request starts only when there is an activity, headers and a service; otherwise its
        // chart keeps the no-data state.
        val headers=activity?.let { Utils.getHeaders(it) }
        if (headers!=null){
            service?.let { getAnalysisReport(it, headers) }
        }
       // Headers are fetched a second time for the other request, under the same conditions.
       val headers_=activity?.let { Utils.getHeaders(it) }
        if (headers_!=null){
            service?.let { getLastFiveExams(it, headers_) }
        }

        try {
            // getFloat falls back to 0 when the key is missing, so the value is null only when
            // there are no arguments at all, and then the text shows "null".
            val speed = arguments?.getFloat("speed", 0F)
            val accuracy = arguments?.getFloat("accuracy", 0F)
            val speedView = view.findViewById<SpeedView>(R.id.speedView)
            val accuracyView = view.findViewById<SpeedView>(R.id.accuracyView)
            if (speed != null) {
                speedView.speedTo(speed)
            }
            if(accuracy!=null){
                accuracyView.speedTo(accuracy)
            }

            view.findViewById<AppCompatTextView>(R.id.tv_speed).text = speed.toString()
            // Accuracy is shown as a percentage, while speed has no unit suffix.
            view.findViewById<AppCompatTextView>(R.id.tv_accuracy).text = accuracy.toString() + "%"

        } catch (e: Exception) {

        }

    }


    /**
     * Builds one slice per subject. Each colour channel is drawn at random from 0 to 99 out of
     * 255, so slices stay dark enough for the white text, and the colours change on every call.
     */
    internal fun setPieChartData(pieChart: PieChart, data: List<Subject>) {
        val entries = ArrayList<PieEntry>()
        val colors = ArrayList<Int>()
        val rnd = Random()
        for (subject in data) {
            val color = Color.argb(
                255,
                rnd.nextInt(100),
                rnd.nextInt(100),
                rnd.nextInt(100)
            )
            entries.add(PieEntry(subject.percentage, subject.subject_name))
            colors.add(color)
        }

        // The legend is hidden because each slice carries its own subject label.
        val l: Legend = pieChart.legend
        l.isEnabled = (false)
        val dataSet = PieDataSet(entries, "")
        dataSet.setColors(colors)
        dataSet.setYValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE)
        dataSet.setSliceSpace(2f)
        dataSet.selectionShift = (5f)
        val pieData = PieData(dataSet)
        pieData.setValueTextColor(Color.WHITE)
        // In percent mode each slice shows its share of the total, e.g. subjects at 30 and 10 show
        // as 75% and 25%.
        pieData.setValueFormatter(PercentFormatter())
        pieChart.data = (pieData)
        pieChart.setUsePercentValues(true)
        pieChart.setDrawHoleEnabled(false)
        val description = pieChart.description
        description.isEnabled = (false)

        pieChart.setEntryLabelColor(Color.WHITE)
        pieChart.animateXY(1400, 1400)

    }

    /**
     * Draws three bars at x = 0, 1 and 2, whose labels come from labelNames by index through
     * IndexAxisValueFormatter.
     */
    private fun setTopperData(barChart: BarChart, performance: OverallPerformance) {
        val legend = barChart.legend
        legend.isEnabled = false
        legend.setWordWrapEnabled(true)
        barChart.setNoDataText("No Data found")
        barChart.setFitBars(true)
        barChart.setTouchEnabled(false)
        barChart.setDrawGridBackground(false);
        barChart.axisLeft.setDrawGridLines(false)
        barChart.axisRight.setDrawGridLines(false)
        barChart.xAxis.setDrawGridLines(false)

        val labelNames = arrayListOf("Topper", "Average    ", "You")
        barChart.xAxis.valueFormatter = IndexAxisValueFormatter(labelNames)
        barChart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        barChart.setDrawGridBackground(false);
        barChart.axisLeft.setEnabled(false)
        barChart.axisRight.setEnabled(false)
        barChart.description.isEnabled = false
        barChart.xAxis.textColor=Color.WHITE
        barChart.axisLeft.setDrawLabels(true)
        barChart.description.textColor = Color.WHITE
        // A granularity of 1 keeps one label per whole x value, so the three labels are not
        // repeated between bars.
        barChart.xAxis.granularity = 1f
        // The order of the entries must match labelNames; the last one is converted to float
        // because the first two are passed in that type already.
        val entries = arrayListOf<BarEntry>(
            BarEntry(
                0f, performance.topper_mark
            ),
            BarEntry(
                1f, performance.average
            ),
            BarEntry(
                2f, performance.you.toFloat()
            )
        )
        val barDataSet = BarDataSet(entries, "")

        barDataSet.setValueTextSize(10F)
        barDataSet.setValueTextColor(Color.WHITE);
        val theData = BarData(barDataSet)
        barChart.data = theData
        barChart.invalidate()
        // Bars grow upward over 5000 ms.
        barChart.animateY(5000)
    }

    /**
     * Draws one stacked bar per difficulty, with the correct count at the bottom and the incorrect
     * count on top. For example, 8 right and 2 wrong on easy gives a bar of height 10 split 8 and
     * 2.
     */
    private fun setDifficultChart(barChart: BarChart, performance: OverallPerformance) {
        val legend = barChart.legend
        legend.isEnabled = true
        legend.setTextColor(Color.WHITE)
        barChart.setNoDataText("No Data found")
        barChart.setFitBars(false)
        barChart.setTouchEnabled(false)
        barChart.setDrawGridBackground(false);
        barChart.axisLeft.setDrawGridLines(false)
        barChart.axisRight.setDrawGridLines(false)
        barChart.xAxis.setDrawGridLines(false)
        barChart.xAxis.setDrawAxisLine(false)
        barChart.setDrawGridBackground(false);
        barChart.axisLeft.setEnabled(false)
        barChart.axisRight.setEnabled(false)
        barChart.description.isEnabled = false
        barChart.xAxis.textColor =Color.WHITE
        // The label width field is written directly, as it is in setBarChart.
        barChart.xAxis.mLabelWidth=5
        barChart.axisLeft.setDrawLabels(false)
        barChart.description.textColor =Color.WHITE
        barChart.xAxis.granularity = 1f
        val labelNames = arrayListOf("Easy", "Moderate", "Tough")
        barChart.xAxis.valueFormatter = IndexAxisValueFormatter(labelNames)
        barChart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        val entries = ArrayList<BarEntry>()
        // Each float array lists the stack segments from bottom to top, and its order must match
        // the colors and stackLabels below.
        entries.add(
            BarEntry(
                0f,
                floatArrayOf(performance.right_answers_easy, performance.wrong_answers_easy)
            )
        )
        entries.add(
            BarEntry(
                1f,
                floatArrayOf(performance.right_answers_moderate, performance.wrong_answers_moderate)
            )
        )
        entries.add(
            BarEntry(
                2f,
                floatArrayOf(performance.right_answers_tough, performance.wrong_answers_tough)
            )
        )
        // The colours apply by stack position: gray for correct answers and red for incorrect
        // ones.
        val color = arrayListOf(Color.GRAY, Color.RED)
        val barDataSet = BarDataSet(entries, "")
        barDataSet.colors = color
        // These names feed the legend, which this chart enables, unlike the others.
        barDataSet.stackLabels = arrayOf("correct", "Incorrect")
        barDataSet.setValueTextSize(10F)
        barDataSet.setValueTextColor(Color.WHITE);
        val theData = BarData(barDataSet)
        barChart.description.textColor = Color.WHITE
        barChart.data = theData
        barChart.invalidate()
        barChart.animateY(5000)
    }

    /**
     * Draws one bar per exam, labelled with the exam name, using total_marks as the bar height.
     */
    internal fun setBarChart(barChart: BarChart, data: List<Exam>) {
        val legend1 = barChart.legend
        legend1.isEnabled = false
        barChart.setNoDataText("No Data found")

        barChart.setDrawGridBackground(false);
        barChart.axisLeft.setDrawGridLines(false)
        barChart.axisRight.setDrawGridLines(false)
        barChart.xAxis.setDrawGridLines(false)
        val labelNames = ArrayList<String>()
        for (exam in data) {
            // Names longer than 14 characters are cut to their first 14, so a 20-character name
            // shows only its opening 14.
            if (exam.exam_name.length > 14) {
                val label = exam.exam_name.substring(0, 14)
                labelNames.add(label)
            } else
                labelNames.add(exam.exam_name)
        }
        barChart.xAxis.valueFormatter = IndexAxisValueFormatter(labelNames)
        barChart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        barChart.setDrawGridBackground(false);
        barChart.axisLeft.setEnabled(false)
        barChart.axisRight.setEnabled(false)
        barChart.description.isEnabled = false
        barChart.xAxis.textColor=Color.WHITE
        barChart.xAxis.mLabelWidth=5
        barChart.axisLeft.setDrawLabels(true)
        barChart.description.textColor = Color.WHITE
        barChart.xAxis.granularity = 1f
        val entries = ArrayList<BarEntry>()
        var count = 0
        // Bars keep the exam's position so they stay aligned with the labels
        for (exam in data) {
            // Empty or null marks give no bar, but count still advances, so the exam at index 2
            // with no marks leaves a gap at x = 2. Marks that are not numeric throw here, and the
            // caller's catch then leaves the chart undrawn.
            if (!TextUtils.isEmpty(exam.total_marks)) {
                val marks = exam.total_marks.toFloat()
                entries.add(BarEntry(count.toFloat(), marks))
            }
            count++
        }
        val barDataSet = BarDataSet(entries, "")
        barDataSet.setValueTextSize(10F)
        barChart.description.textColor = Color.WHITE

        barDataSet.setValueTextColor(Color.WHITE);
        val theData = BarData(barDataSet)
        barChart.data = (theData)
        barChart.invalidate()
        barChart.animateY(5000)
    }

    /**
     * Fetches the subject breakdown for resultId and fills the pie chart. Running in the view
     * lifecycle scope stops the work once the view is destroyed.
     */
    private fun getAnalysisReport(api: APIs, headers: MutableMap<String, String>) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                try {
                    val response = api.getSubjectAnalysis(headers,resultId)
                    if (response.isSuccessful) {
                        // The raw body text is parsed with Gson into SubjectRes.
                        val body = response.body()!!.string()
                        val res = Gson().fromJson(body, SubjectRes::class.java)
                        // Only a true status with at least one subject changes the chart; every
                        // other outcome leaves the pie chart empty.
                        if (res.status) {
                            val data = res.data
                            if (!data.isEmpty()) {
                                mPieChart.let { setPieChartData(it, data) }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A failed request leaves the view as an unsuccessful response does.
                }
            }
        }
    }

    /**
     * Fetches the user's recent exams, with no result id, and fills mExamChartView in the same way
     * as getAnalysisReport.
     */
    private fun getLastFiveExams(api: APIs, headers: MutableMap<String, String>) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                try {
                    val response = api.getLastFiveExams(headers)
                    if (response.isSuccessful) {
                        val body = response.body()!!.string()
                        val res = Gson().fromJson(body, ExamRes::class.java)
                        // A false status or an empty list leaves the exam chart showing its
                        // no-data text.
                        if (res.status) {
                            val data = res.data
                            if (!data.isEmpty()) {
                                setBarChart(mExamChartView,data)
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
