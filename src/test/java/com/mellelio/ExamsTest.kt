package com.mellelio

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.View.MeasureSpec
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mellelio.activities.NewExamActivity
import com.mellelio.activities.ReportsActivity
import com.mellelio.activities.ViewExamActivity
import com.mellelio.activities.WebActivity
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import portal.PortalServer

/** Jobs 12 and 13: the exam list, an exam's details and taking it (asha, institute "2"). */
@RunWith(RobolectricTestRunner::class)
class ExamsTest {
    private lateinit var portal: PortalServer
    private val today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))

    @Before
    fun setUp() {
        portal = TestPortal.restart()
        TestPortal.signIn()
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun title(row: View) = (row.findViewById<TextView>(R.id.sticky_header_title) ?: row.findViewById(R.id.exam_name)).text.toString()

    /** The exam list once loaded, laid out tall enough for every row. */
    private fun examList(): Pair<NewExamActivity, RecyclerView> {
        val list = Robolectric.buildActivity(NewExamActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        TestPortal.waitUntil { rv.adapter != null }
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return list to rv
    }

    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map(rv::getChildAt)

    private fun openExam(name: String): ViewExamActivity {
        val (list, rv) = examList()
        rows(rv).first { title(it) == name }.performClick()
        return Robolectric.buildActivity(ViewExamActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
    }

    private fun take(exam: ViewExamActivity): WebActivity {
        exam.findViewById<Button>(R.id.start_button).performClick()
        return Robolectric.buildActivity(WebActivity::class.java, shadowOf(exam).nextStartedActivity).setup().get()
    }

    @Test
    fun examsListTodayAndUpcomingUnderHeadersAndARowOpensItsDetails() {
        val (list, rv) = examList()
        val rows = rows(rv)
        // Past exams, and today's "Chemistry Quick Test" whose attempts are "0", are left out.
        assertEquals(
            listOf("Today's Exams", "Physics Daily Practice", "Upcoming Exams", "Maths Weekly Test", "Full Syllabus Mock"),
            rows.map(::title)
        )
        assertEquals(
            listOf("Expiry Date: $today - 11:59 PM", "4 Ques", "20 Min", "2 Attempts"),
            listOf(R.id.assign_till, R.id.total_questions, R.id.exam_duration, R.id.exam_attempts).map { text(rows[1], it) }
        )
        rv.draw(Canvas(Bitmap.createBitmap(1080, 400, Bitmap.Config.ARGB_8888))) // the pinned header

        rows[1].performClick()
        val exam = Robolectric.buildActivity(ViewExamActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        assertEquals("Physics Daily Practice", exam.supportActionBar!!.title)
        val root = exam.window.decorView
        assertEquals(
            listOf("$today - 12:00 AM", "$today - 11:59 PM", "2", "16", "20 Minutes"),
            listOf(R.id.start_date, R.id.end_date, R.id.exam_attempts, R.id.total_marks, R.id.time).map { text(root, it) }
        )
        val start = exam.findViewById<Button>(R.id.start_button)
        assertEquals(View.VISIBLE, start.visibility)
        assertEquals("Start exam", start.text.toString())
    }

    @Test
    fun startOpensTheExamPageAndThePortalRecordsTheAttempt() {
        val web = take(openExam("Physics Daily Practice"))
        assertEquals("Physics Daily Practice", web.supportActionBar!!.title)
        assertEquals(portal.url() + "exam/705/101", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        TestPortal.waitUntil { portal.attempts().size() == 1 }
        val attempt = portal.attempts()[0].asJsonObject
        assertEquals(listOf("705", "101"), listOf(attempt["assigned_exam_id"].asString, attempt["student_id"].asString))
    }

    @Test
    fun upcomingExamsCannotStartAndUsedUpOnesOpenTheReports() {
        assertEquals(View.GONE, openExam("Maths Weekly Test").findViewById<Button>(R.id.start_button).visibility)
        // Both attempts of today's exam taken: the portal answers test_status false.
        for (n in 1..2) {
            take(openExam("Physics Daily Practice"))
            TestPortal.waitUntil { portal.attempts().size() == n }
        }
        val exam = openExam("Physics Daily Practice")
        val button = exam.findViewById<Button>(R.id.start_button)
        assertEquals("View", button.text.toString())
        button.performClick()
        assertEquals(ReportsActivity::class.java.name, shadowOf(exam).nextStartedActivity.component!!.className)
    }

    @Test
    fun anInstituteWithoutExamsShowsTheEmptyText() {
        TestPortal.signIn("neha@student.example", "Neha@1234", "3")
        val list = Robolectric.buildActivity(NewExamActivity::class.java).setup().get()
        val empty = list.findViewById<TextView>(R.id.error_text)
        TestPortal.waitUntil { empty.visibility == View.VISIBLE }
        assertNull(list.findViewById<RecyclerView>(R.id.recyclerView).adapter)
    }

    @Test
    fun failedCallsShowTheErrorDialog() {
        val exam = openExam("Physics Daily Practice")
        exam.findViewById<Button>(R.id.start_button).performClick()
        val takeExam = shadowOf(exam).nextStartedActivity
        portal.stop()
        val list = Robolectric.buildActivity(NewExamActivity::class.java).setup().get()
        val web = Robolectric.buildActivity(WebActivity::class.java, takeExam).setup().get()
        for (screen in listOf(list, web)) {
            TestPortal.waitUntil { screen.supportFragmentManager.findFragmentByTag("error_dialog") != null }
        }
        assertNull(list.supportFragmentManager.findFragmentByTag("loading_dialog"))
    }
}
