/*
 * Tests the exam screens for a signed-in student: the grouped list, an exam's detail screen, and
 * the web page opened to take an exam. Rows are looked up by the text they show, and a row tap is
 * followed to the activity it starts. Starting an exam loads a portal URL and makes the portal
 * record an attempt. Later tests depend on that recorded count, for example when the attempts run
 * out. One test binds the list adapter by hand to check that a recycled row is reset for its new
 * exam.
 */
package com.mellelio

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mellelio.activities.NewExamActivity
import com.mellelio.activities.ReportsActivity
import com.mellelio.activities.ViewExamActivity
import com.mellelio.activities.WebActivity
import com.mellelio.adapter.ExamAdapter
import com.mellelio.response.Exam
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import portal.PortalServer

/** The exam list, an exam's details and taking it (asha, institute "2"). */
@RunWith(RobolectricTestRunner::class)
class ExamsTest {
    private lateinit var portal: PortalServer
    /**
     * Formatted the way the list and detail screens print dates, so expected texts can be built
     * for today's date.
     */
    private val today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))

    @Before
    fun setUp() {
        portal = TestPortal.restart()
        TestPortal.signIn()
    }

    /**
     * Header rows carry a sticky header title and exam rows carry an exam name, so the elvis
     * operator reads whichever of the two the row has.
     */
    private fun title(row: View) = (row.findViewById<TextView>(R.id.sticky_header_title) ?: row.findViewById(R.id.exam_name)).text.toString()

    private fun examList() = open(Intent(TestPortal.context, NewExamActivity::class.java))

    private fun openExam(name: String): ViewExamActivity {
        val list = examList()
        // first throws if no row shows the given name, which fails the test at this step.
        rows(list, R.id.recyclerView).first { title(it) == name }.performClick()
        return follow(list, ViewExamActivity::class.java)
    }

    private fun take(exam: ViewExamActivity): WebActivity {
        exam.click(R.id.start_button)
        return follow(exam, WebActivity::class.java)
    }

    @Test
    fun examsListTodayAndUpcomingUnderHeadersAndARowOpensItsDetails() {
        val list = examList()
        val rows = rows(list, R.id.recyclerView)
        // Past exams, and today's "Chemistry Quick Test" whose attempts are "0", are left out.
        assertEquals(
            listOf("Today's Exams", "Physics Daily Practice", "Upcoming Exams", "Maths Weekly Test", "Full Syllabus Mock"),
            rows.map(::title)
        )
        // Row 1 is the first exam under the "Today's Exams" header (row 0 is the header itself).
        assertEquals(
            listOf("Expiry Date: $today - 11:59 PM", "4 Ques", "20 Min", "2 Attempts"),
            listOf(R.id.assign_till, R.id.total_questions, R.id.exam_duration, R.id.exam_attempts).map { text(rows[1], it) }
        )

        rows[1].performClick()
        val exam = follow(list, ViewExamActivity::class.java)
        assertEquals("Physics Daily Practice", exam.supportActionBar!!.title)
        val root = exam.window.decorView
        assertEquals(
            listOf("$today - 12:00 AM", "$today - 11:59 PM", "2", "16", "20 Minutes"),
            listOf(R.id.start_date, R.id.end_date, R.id.exam_attempts, R.id.total_marks, R.id.time).map { text(root, it) }
        )
        val start = exam.findViewById<Button>(R.id.start_button)
        assertEquals(View.VISIBLE, start.visibility)
        assertEquals("Start exam", start.text.toString())

        // Scrolled, the list pins the header of the section at its top over the rows (drawn last).
        rows(list, R.id.recyclerView, height = 400)
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        rv.scrollBy(0, 100)
        // Views drawn later appear on top, so the last text drawn is the pinned header.
        assertEquals("Today's Exams", drawnTexts(rv).last())
        rv.scrollBy(0, 300)
        // After 400 pixels of scrolling in total, the pinned header has switched to the next
        // section.
        assertEquals("Upcoming Exams", drawnTexts(rv).last())
    }

    @Test
    fun startOpensTheExamPageAndThePortalRecordsTheAttempt() {
        val web = take(openExam("Physics Daily Practice"))
        assertEquals("Physics Daily Practice", web.supportActionBar!!.title)
        // The page URL is built from the portal base, the exam id 705 and the student id 101, and
        // the recorded attempt carries the same two ids.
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
        // With no attempts left, the button reads "View" and opens the reports instead.
        assertEquals("View", button.text.toString())
        button.performClick()
        assertEquals(ReportsActivity::class.java.name, shadowOf(exam).nextStartedActivity.component!!.className)
    }

    @Test
    fun aRecycledExamRowTakesTheButtonOfItsNewExam() {
        // Only the start date and the status change between the three exams; the other fields are
        // fixed.
        fun exam(from: String, status: Boolean) = Exam("", from, "", "705", "2", "20", "E", status, "16", "4")
        val list = examList()
        val adapter = ExamAdapter(arrayListOf(exam("01/01/2000 - 10:00 AM", false), exam("01/01/2000 - 10:00 AM", true),
            exam("01/01/2099 - 10:00 AM", true)), list)
        // A single view holder is bound three times in a row, as it would be when recycled.
        val row = adapter.onCreateViewHolder(FrameLayout(list), 1)
        val fresh = row.startButton.backgroundTintList
        adapter.onBindViewHolder(row, 0)
        adapter.onBindViewHolder(row, 1)
        // Row 0 (past, status false) may restyle the button; binding row 1 (past, status true)
        // must restore the "Start" text and the original tint.
        assertEquals(listOf("Start", fresh), listOf(row.startButton.text.toString(), row.startButton.backgroundTintList))
        adapter.onBindViewHolder(row, 2)
        row.startButton.performClick()
        // The third exam starts in 2099, so clicking its button starts nothing.
        assertNull(shadowOf(list).nextStartedActivity)
    }

    @Test
    fun anInstituteWithoutExamsShowsTheEmptyText() {
        // The student signed in here belongs to institute "3", which has no exams.
        TestPortal.signIn("neha@student.example", "Neha@1234", "3")
        val list = examList()
        val empty = list.findViewById<TextView>(R.id.error_text)
        TestPortal.waitUntil { empty.visibility == View.VISIBLE }
        // Without exams, no adapter is attached and only the empty text is visible.
        assertNull(list.findViewById<RecyclerView>(R.id.recyclerView).adapter)
    }

    @Test
    fun failedCallsShowTheErrorDialog() {
        val exam = openExam("Physics Daily Practice")
        exam.click(R.id.start_button)
        // The start click happens first; stopping the portal before following it makes the web
        // screen's own call fail as well as the list's.
        portal.stop()
        showsError(examList())
        showsError(follow(exam, WebActivity::class.java))
    }
}
