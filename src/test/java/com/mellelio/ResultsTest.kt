/*
 * Robolectric tests for the reports list and its paging, a report with its answer sheet, a
 * result's analysis, and the failures of these screens. reports() opens the list and waits for its
 * first rows. row scrolls a position into view, and pick taps that row's button and chooses an
 * item in the dialog it opens. The intent pick returns is launched with Robolectric.buildActivity,
 * so each screen starts with the extras the list gave it. page moves a pager to an index and waits
 * for that fragment's view, and nested pagers are walked the same way, tab by tab.
 */
package com.mellelio

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.google.android.material.tabs.TabLayout
import com.mellelio.activities.ReportsActivity
import com.mellelio.activities.StudentAnswerSheetActivity
import com.mellelio.activities.ViewReportActivity
import com.mellelio.analysis.AnalysisActivity
import com.mellelio.analysis.AnalysisPagerAdapter
import com.mellelio.response.Report
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import portal.PortalServer

/**
 * Asha's reports (newest first: 5006 Physics Unit Test, 5005 Mock Test 3, 5004 and 5003 Mock Test 2,
 * 5002 Mock Test 1; then 5001 on the next page), a report with its answer sheet, and a result's analysis.
 */
@RunWith(RobolectricTestRunner::class)
class ResultsTest {
    private lateinit var portal: PortalServer

    @Before
    fun setUp() {
        portal = TestPortal.restart()
        TestPortal.signIn()
    }

    /**
     * Looked up on every call, so helpers always read the list's current state.
     */
    private fun list(a: ReportsActivity) = a.findViewById<RecyclerView>(R.id.report_list)

    private fun reports(): ReportsActivity {
        val a = Robolectric.buildActivity(ReportsActivity::class.java).setup().get()
        // The wait needs both adapter items and laid-out children, because rows arrive
        // asynchronously and are laid out after the data.
        TestPortal.waitUntil { list(a).adapter!!.itemCount > 0 && list(a).childCount > 0 }
        return a
    }

    private fun row(a: ReportsActivity, position: Int): View {
        // RecyclerView binds only positions near the screen, so the test scrolls first and then
        // waits for a holder before reading the row.
        list(a).scrollToPosition(position)
        TestPortal.waitUntil { list(a).findViewHolderForAdapterPosition(position) != null }
        return list(a).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps the button of report row [position], picks [choice] in its dialog and gives the intent it starts. */
    private fun pick(a: ReportsActivity, position: Int, choice: String): Intent {
        row(a, position).findViewById<Button>(R.id.result_button).performClick()
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // The choice is found by its text; a choice the dialog does not offer gives index -1.
        dialog.clickOnItem(dialog.items.map(CharSequence::toString).indexOf(choice))
        return shadowOf(a).nextStartedActivity
    }

    private fun viewReport(position: Int): ViewReportActivity {
        // The wait ends when main_view becomes visible, which the tests take to mean the report's
        // call has returned and filled the screen.
        val report = Robolectric.buildActivity(ViewReportActivity::class.java, pick(reports(), position, "Report")).setup().get()
        TestPortal.waitUntil { report.findViewById<View>(R.id.main_view).visibility == View.VISIBLE }
        return report
    }

    private fun tabs(tabs: TabLayout) = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }

    /** The view of page [index] once the pager has made it. */
    private fun page(pager: ViewPager, index: Int): View {
        pager.currentItem = index
        // The wait can only end if getItem(index) gives the same fragment instance the pager
        // attached; a cast failure here means the pager uses another adapter class.
        val fragment: Fragment = (pager.adapter as AnalysisPagerAdapter).getItem(index)
        TestPortal.waitUntil { fragment.view != null }
        return fragment.requireView()
    }

    /**
     * The y values of each entry in the first data set, so a stacked bar reads as a list such as
     * [2, 1].
     */
    private fun bars(chart: BarChart) = chart.data.dataSets[0].entries.map { it.yVals.toList() }

    private fun slices(chart: PieChart) = chart.data.dataSets[0].entries.map { it.label to it.value }

    @Test
    fun reportsListTheFirstPageAndARowOffersReportAndAnalysis() {
        val a = reports()
        // The first page holds five reports; the sixth, 5001, comes only when the next page loads.
        assertEquals(5, list(a).adapter!!.itemCount)
        val first = row(a, 0)
        // The expected expiry is worked out from today's date, two days back, in dd/MM/yyyy, so
        // the check holds on any day the test runs.
        val expiry = LocalDate.now().minusDays(2).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        assertEquals(
            listOf("Physics Unit Test", "Expiry $expiry - 09:00 PM", "4 Ques", "1 Attempts"),
            listOf(R.id.exam_id, R.id.examassign_till, R.id.examquestion, R.id.student_attempt).map { text(first, it) }
        )
        assertEquals("Mock Test 3", text(row(a, 1), R.id.exam_id))

        first.findViewById<Button>(R.id.result_button).performClick()
        // Exactly two choices, in this order.
        assertEquals(listOf("Report", "Analysis"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).items.map(CharSequence::toString))
        val report = pick(a, 0, "Report")
        assertEquals(ViewReportActivity::class.java.name, report.component!!.className)
        // Report receives the whole Report parcelable under "data", while Analysis receives only
        // the result id under "id".
        assertEquals("5006", report.getParcelableExtra<Report>("data")!!.resutl_id)
        val analysis = pick(a, 0, "Analysis")
        assertEquals(AnalysisActivity::class.java.name, analysis.component!!.className)
        assertEquals("5006", analysis.getStringExtra("id"))
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPageUntilOneComesBackEmpty() {
        val a = reports()
        val rv = list(a)
        val loading = a.findViewById<LinearLayout>(R.id.loading)
        // Scrolling far past the end makes the loading row visible while the next page is fetched.
        rv.scrollBy(0, 10_000)
        assertEquals(View.VISIBLE, loading.visibility)
        // Scrolling on while that page is on its way asks for it no second time.
        rv.scrollBy(0, -300)
        rv.scrollBy(0, 10_000)
        // The count must be exactly 6, one more than the first page, so the next page was fetched
        // only once.
        TestPortal.waitUntil { rv.adapter!!.itemCount == 6 }
        assertEquals(listOf("Mock Test 1", "1 Attempts"), listOf(R.id.exam_id, R.id.student_attempt).map { text(row(a, 5), it) })

        // The page after it is empty (asked for by this scroll, or already by the layout of the new row): loading stops for good.
        rv.scrollBy(0, -300)
        rv.scrollBy(0, 10_000)
        // An empty page sets loadMore to false and hides the loading row.
        TestPortal.waitUntil { !a.loadMore && loading.visibility == View.GONE }
        rv.scrollBy(0, -300)
        rv.scrollBy(0, 10_000)
        TestPortal.waitUntil { true }
        // After yet another scroll to the end the loading row stays hidden and the count stays at
        // 6, so no further page is requested once one came back empty.
        assertEquals(View.GONE, loading.visibility)
        assertEquals(6, rv.adapter!!.itemCount)
    }

    @Test
    fun reportShowsStudentMarksSubjectsAndTimeAndOpensTheAnswerSheet() {
        // Position 0 is the newest report, 5006.
        val report = viewReport(0)
        val root = report.window.decorView
        assertEquals("Physics Unit Test", report.supportActionBar!!.title)
        assertEquals(
            listOf("Asha Verma", "asha@student.example", "EA-2024-0101", "Physics Unit Test", "16", "16", "20 Minutes", "3 Minutes, 25 Seconds"),
            listOf(R.id.name, R.id.email, R.id.enrollment, R.id.exam_name, R.id.max_marks, R.id.total_get_marks, R.id.assigned_time, R.id.time_taken)
                .map { text(root, it) }
        )
        val subjects = report.findViewById<LinearLayout>(R.id.ll_subject)
        // Only one subject takes part in this exam, so one row is added to the subject layout.
        assertEquals(1, subjects.childCount)
        assertEquals(listOf("Physics", "16"), listOf(R.id.tv_subject_name, R.id.tv_subject_mark).map { text(subjects.getChildAt(0), it) })

        // The answer sheet's WebView loads a URL ending in the result id, 5006.
        report.findViewById<Button>(R.id.button).performClick()
        val sheet = follow(report, StudentAnswerSheetActivity::class.java)
        assertEquals("Physics Unit Test", sheet.supportActionBar!!.title)
        assertEquals(
            "https://exam-portal.example/student/pdfStudentAnswerSheet/5006",
            shadowOf(sheet.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        )
    }

    @Test
    fun timeTakenInWholeMinutesHasNoSeconds() {
        // 5002 took 240 s.
        assertEquals("4 Minutes,", text(viewReport(4).window.decorView, R.id.time_taken))
    }

    @Test
    fun analysisShowsOverallSubjectAndQuestionTabs() {
        // 5004, Mock Test 2: 19 of 24; Physics and Chemistry all right, Mathematics one right (easy) and one wrong (tough).
        val analysis = Robolectric.buildActivity(AnalysisActivity::class.java, pick(reports(), 2, "Analysis")).setup().get()
        val pager = analysis.findViewById<ViewPager>(R.id.viewPager)
        // The adapter is set only after the analysis call returns, so the tabs are read after this
        // wait.
        TestPortal.waitUntil { pager.adapter != null }
        assertEquals(listOf("Overall", "Subject", "Question"), tabs(analysis.findViewById(R.id.tab_layout)))

        val overall = page(pager, 0)
        val pie = overall.findViewById<PieChart>(R.id.pieChartView)
        val lastFive = overall.findViewById<BarChart>(R.id.examChartView)
        TestPortal.waitUntil { pie.data != null && lastFive.data != null }
        // Worked numbers: 19 / 24 = 79.17% overall; accuracy 83.33% = 5 right of 6 attempted; hard
        // 67% = 2 right of 3 hard questions.
        assertEquals(
            listOf("Mock Test 2", "79.17%", "19 / 24", "6 / 6", "100%", "100%", "67%", "1.06", "83.33%"),
            listOf(R.id.tv_exam_name, R.id.tv_overall_perfromance, R.id.tv_total_score, R.id.tv_attempted, R.id.tv_easy,
                R.id.tv_medium, R.id.tv_hard, R.id.tv_speed, R.id.tv_accuracy).map { text(overall, it) }
        )
        assertEquals(listOf(100, 100, 67), listOf(R.id.pb_easy, R.id.pg_medium, R.id.pb_hard).map { overall.findViewById<ProgressBar>(it).progress })
        assertEquals(listOf(listOf(19f), listOf(19f), listOf(19f)), bars(overall.findViewById(R.id.lineChartView)))
        // Each bar is (right, wrong) for easy, medium and hard: easy 2 and 0 gives 100%, medium 1
        // and 0 gives 100%, hard 2 and 1 gives 67%, matching the percentages above.
        assertEquals(listOf(listOf(2f, 0f), listOf(1f, 0f), listOf(2f, 1f)), bars(overall.findViewById(R.id.chart_difficult)))
        // Mathematics scored 3 of 8 marks, so its slice is 37.5, while the other two subjects are
        // at 100.
        assertEquals(listOf("Physics" to 100f, "Chemistry" to 100f, "Mathematics" to 37.5f), slices(pie))
        assertEquals(listOf(24f, 15f, 19f, 10f, 16f), bars(lastFive).map { it[0] })

        val subject = page(pager, 1)
        val subjects = subject.findViewById<ViewPager>(R.id.viewPager)
        TestPortal.waitUntil { subjects.adapter != null }
        assertEquals(listOf("Physics", "Chemistry", "Mathematics"), tabs(subject.findViewById(R.id.tab_layout_subject)))
        // The subject pager is walked with the same helper, so its adapter must also be an
        // AnalysisPagerAdapter.
        val maths = page(subjects, 2)
        val mathsPie = maths.findViewById<PieChart>(R.id.pieChartView)
        TestPortal.waitUntil { mathsPie.data != null }
        assertEquals(
            listOf("Mathematics", "3 / 8", "100%", "0%"),
            listOf(R.id.tv_exam_name, R.id.tv_total_score, R.id.tv_easy, R.id.tv_hard).map { text(maths, it) }
        )
        // One right and one wrong answer, out of two attempted, in Mathematics.
        assertEquals(listOf("Correct" to 1f, "Incorrect" to 1f, "Attempted" to 2f), slices(mathsPie))
        // Mathematics' right answer was easy and its wrong answer tough, which gives easy 100% and
        // hard 0% above.
        assertEquals(listOf(listOf(1f, 0f), listOf(0f, 0f), listOf(0f, 1f)), bars(maths.findViewById(R.id.chart_difficult)))
        val concepts = maths.findViewById<RecyclerView>(R.id.recyclerView)
        TestPortal.waitUntil { concepts.childCount > 0 }
        assertEquals(listOf("Probability"), (0 until concepts.childCount).map { text(concepts.getChildAt(it), R.id.tv_title) })

        val question = page(pager, 2)
        val questions = question.findViewById<ViewPager>(R.id.viewPager)
        TestPortal.waitUntil { questions.adapter != null }
        // One tab per question, numbered from 1.
        assertEquals(listOf("1", "2", "3", "4", "5", "6"), tabs(question.findViewById(R.id.tab_layout_question)))
        val first = page(questions, 0)
        // The subject text is filled only after that page's data arrives.
        TestPortal.waitUntil { text(first, R.id.tv_subject).isNotEmpty() }
        // The expected text ends with a space.
        assertEquals("Physics (Tough) ", text(first, R.id.tv_subject))
        // These WebViews are filled with loadDataWithBaseURL, so the shadow's last data is
        // searched for fragments of the question, answer and formula.
        fun shown(id: Int) = shadowOf(first.findViewById<WebView>(id)).lastLoadDataWithBaseURL.data
        assertTrue(shown(R.id.mathview_question).contains("Two charges of 1"))
        assertTrue(shown(R.id.tv_your_answer).contains("Your Answered: A"))
        assertTrue(shown(R.id.formula_one).contains("F = k q"))
        val solution = first.findViewById<View>(R.id.ll_solution)
        val analysisPart = first.findViewById<View>(R.id.ll_analysis)
        // The two buttons switch between the solution section and the analysis section, showing
        // one and hiding the other.
        first.findViewById<Button>(R.id.btn_analysis).performClick()
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(solution.visibility, analysisPart.visibility))
        first.findViewById<Button>(R.id.btn_solution).performClick()
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(solution.visibility, analysisPart.visibility))
    }

    @Test
    fun analysisPagesWhoseCallsFailStayEmpty() {
        // Starts the analysis directly from a result id, without going through the reports list.
        val intent = Intent(TestPortal.context, AnalysisActivity::class.java).putExtra("id", "5004")
        val pager = Robolectric.buildActivity(AnalysisActivity::class.java, intent).setup().get().findViewById<ViewPager>(R.id.viewPager)
        TestPortal.waitUntil { pager.adapter != null }
        lateinit var question: View
        // The activity and its pager are built while online; going offline before the Question
        // page is made makes only that page's call fail.
        withoutCrash {
            offline()
            question = page(pager, 2)
        }
        // After the failed call the Question page's inner pager never gets an adapter.
        assertNull(question.findViewById<ViewPager>(R.id.viewPager).adapter)
    }

    @Test
    fun aResultWithoutAnalysisSaysSoAndCloses() {
        // 5007 is another student's result: the portal has no analysis of it for asha.
        val intent = Intent(TestPortal.context, AnalysisActivity::class.java).putExtra("id", "5007")
        val analysis = Robolectric.buildActivity(AnalysisActivity::class.java, intent).setup().get()
        // The activity finishes itself after the portal reports no analysis.
        TestPortal.waitUntil { analysis.isFinishing }
        assertEquals("Analysis Data not Available", toast())
    }

    @Test
    fun failedCallsShowTheErrorDialog() {
        // With the server stopped, each of the three screens must show the error dialog once its
        // call fails.
        portal.stop()
        val context = TestPortal.context
        for (intent in listOf(
            Intent(context, ReportsActivity::class.java),
            Intent(context, ViewReportActivity::class.java).putExtra("data", Report("Physics Unit Test", "", "4", "5006", "1")),
            Intent(context, AnalysisActivity::class.java).putExtra("id", "5006"),
        )) showsError(open(intent))
    }
}
