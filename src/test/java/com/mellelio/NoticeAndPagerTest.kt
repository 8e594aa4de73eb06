/*
 * Robolectric tests for three areas against a local portal that is restarted and signed into
 * before each test: the notice screen's tabs, followed from sectors down to note images; the
 * question pager with its end-side drawer; and the exam list. They also cover screens whose calls
 * return no rows or fail. Each test opens a screen from an intent, reads the rows of its list,
 * taps one and follows the started activity to the next screen, checking each screen's title
 * against the tapped row. Drawer checks call frame after every toggle, so the slide has finished
 * before its state is read.
 */
package com.mellelio

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.mellelio.activities.NoticeActivity
import com.mellelio.activities.NotesTopicActivity
import com.mellelio.activities.SubSectorActivity
import com.mellelio.activities.ViewDetailResultsActivity
import com.mellelio.activities.ViewNoteTopicActivity
import com.mellelio.analysis.ExamListActivity
import com.mellelio.utils.SessionManagement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import portal.PortalServer
import java.time.Duration

/** The notice feeds, the question pager and the exam list screen. */
@RunWith(RobolectricTestRunner::class)
class NoticeAndPagerTest {
    /**
     * Kept so the error test can stop the server and make every later call from the screens fail
     * to connect.
     */
    private lateinit var portal: PortalServer
    /**
     * A getter, so the context is read from TestPortal on each use rather than captured when the
     * test class is built.
     */
    private val ctx get() = TestPortal.context

    @Before
    fun start() {
        // The restart comes before signing in, so the sign-in is made against the fresh server
        // instance.
        portal = TestPortal.restart()
        TestPortal.signIn()
    }

    @Test
    fun noticeShowsNewsJobsAndNotesDownToTheNoteImages() {
        val notice = open(Intent(ctx, NoticeActivity::class.java))
        var rows = rows(notice, R.id.notice_list)
        assertEquals(listOf("New metro line opens in the city", "Monsoon expected to arrive early",
            "National science fair winners announced"), titles(rows))
        // A news row with a link starts an ACTION_VIEW intent for that link, which the shadow
        // records as the next started activity.
        rows[0].performClick()
        val link = shadowOf(notice).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://news.example/metro-line", link.dataString)
        // With no app to open the link, the tap does nothing.
        shadowOf(notice.application).checkActivities(true)
        rows[0].performClick()
        assertNull(shadowOf(notice).nextStartedActivity)
        // With the check off again, later intents are recorded whether or not any app could
        // resolve them.
        shadowOf(notice.application).checkActivities(false)
        rows[2].performClick() // no link
        assertNull(shadowOf(notice).nextStartedActivity)

        val tabs = notice.findViewById<TabLayout>(R.id.notice_tabs)
        // The same list view is reused by every tab, so its rows are read again after each select:
        // tab 1 shows jobs and tab 2 shows sectors.
        tabs.getTabAt(1)!!.select()
        assertEquals(listOf("Clerk recruitment drive", "Junior engineer posts in railways"), titles(rows(notice, R.id.notice_list)))
        tabs.getTabAt(2)!!.select()
        rows = rows(notice, R.id.notice_list)
        assertEquals(listOf("Banking", "Railways", "Defence"), titles(rows))

        // From here each tapped row starts the next screen, and that screen's action bar title is
        // the tapped row's text: sector, then sub-sector, then note topic.
        rows[0].performClick()
        val subSectors = follow(notice, SubSectorActivity::class.java)
        assertEquals("Banking", subSectors.supportActionBar!!.title)
        rows = rows(subSectors, R.id.sub_sector_list)
        assertEquals(listOf("Quantitative Aptitude", "Reasoning"), titles(rows))
        rows[0].performClick()
        val notes = follow(subSectors, NotesTopicActivity::class.java)
        assertEquals("Quantitative Aptitude", notes.supportActionBar!!.title)
        rows = rows(notes, R.id.notes_list)
        assertEquals(listOf("Percentages", "Simple Interest"), titles(rows))
        rows[0].performClick()
        val images = follow(notes, ViewNoteTopicActivity::class.java)
        assertEquals("Percentages", images.supportActionBar!!.title)
        rows = rows(images, R.id.image_list)
        assertEquals(2, rows.size)
        // The note images load asynchronously, so the test waits until every row's ImageView has a
        // drawable rather than checking at once.
        TestPortal.waitUntil { rows.all { it.findViewById<ImageView>(R.id.image).drawable != null } }
    }

    @Test
    fun questionPagerMovesByButtonsAndByTheDrawer() {
        // The "name" extra becomes the action bar title, and the pager's adapter holds 120
        // question pages.
        val a = open(Intent(ctx, ViewDetailResultsActivity::class.java).putExtra("name", "Mock Test 1"))
        val pager = a.findViewById<ViewPager>(R.id.view_pager)
        val drawer = a.findViewById<DrawerLayout>(R.id.drawer_layout)
        assertEquals("Mock Test 1", a.supportActionBar!!.title)
        assertEquals(120, pager.adapter!!.count)
        assertEquals("Question 1", page(a, 0))
        a.findViewById<Button>(R.id.next_button).performClick()
        assertEquals(1, pager.currentItem)
        assertEquals("Question 2", page(a, 1))
        // Previous is tapped twice from page 1: the first tap reaches page 0 and the second leaves
        // the pager there, so it never goes below the first page.
        a.findViewById<Button>(R.id.previous_button).performClick()
        a.findViewById<Button>(R.id.previous_button).performClick()
        assertEquals(0, pager.currentItem)

        // The toolbar action toggles the drawer on the END side: the first call opens it and the
        // second closes it.
        menu(a)
        assertTrue(drawer.isDrawerOpen(GravityCompat.END))
        menu(a)
        assertFalse(drawer.isDrawerOpen(GravityCompat.END))
        // Back closes the open drawer and stays on the questions.
        menu(a)
        a.onBackPressed()
        frame(a)
        assertFalse(drawer.isDrawerOpen(GravityCompat.END))
        assertFalse(a.isFinishing)
        menu(a)
        val circles = rows(a, R.id.questions_list)
        // The circles are labelled from 1 while pager positions start at 0, so circle index 7
        // (labelled "8") must move the pager to item 7, show "Question 8" and close the drawer.
        assertEquals(listOf("1", "2", "3", "4", "5"), titles(circles.take(5), R.id.icon_text))
        circles[7].performClick()
        frame(a)
        assertEquals(7, pager.currentItem)
        assertEquals("Question 8", page(a, 7))
        assertFalse(drawer.isDrawerOpen(GravityCompat.END))
    }

    @Test
    fun examListShowsItsTenRows() {
        val a = open(Intent(ctx, ExamListActivity::class.java))
        assertEquals("Exam List", a.supportActionBar!!.title)
        assertEquals(10, rows(a, R.id.exam_list).size)
    }

    @Test
    fun anEmptyResultShowsTheEmptyText() {
        // Each pair is a screen whose call comes back with no rows, together with the list checked
        // on it; the error text must then be visible instead of rows.
        val screens = listOf(
            Intent(ctx, SubSectorActivity::class.java).putExtra("title", "Defence").putExtra("sectorId", "3") to R.id.sub_sector_list,
            Intent(ctx, ViewNoteTopicActivity::class.java).putExtra("title", "Human Body").putExtra("sub_subject_id", "211") to R.id.image_list,
        )
        for ((intent, list) in screens) {
            val a = open(intent)
            assertEquals(0, rows(a, list).size)
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.error_text).visibility)
        }
    }

    @Test
    fun aRefusedOrFailedCallShowsTheErrorDialog() {
        // The portal is expected to refuse this saved token, so the notice call gets an answer but
        // not a successful one, and the error dialog must still show.
        SessionManagement.saveToken(ctx, "expired", "student")
        showsError(open(Intent(ctx, NoticeActivity::class.java)))

        // With the server stopped, each of the four list screens below must show the error dialog
        // when its call fails to connect.
        portal.stop()
        for (intent in listOf(
            Intent(ctx, NoticeActivity::class.java),
            Intent(ctx, SubSectorActivity::class.java).putExtra("title", "Banking").putExtra("sectorId", "1"),
            Intent(ctx, NotesTopicActivity::class.java).putExtra("sub_sector_name", "Reasoning").putExtra("sub_sector_id", "12"),
            Intent(ctx, ViewNoteTopicActivity::class.java).putExtra("title", "Percentages").putExtra("sub_subject_id", "111"),
        )) showsError(open(intent))
    }

    /**
     * Clicks the toolbar item through the activity's shadow, then runs frame so the drawer has
     * finished sliding before the caller checks it.
     */
    private fun menu(a: AppCompatActivity) {
        shadowOf(a).clickMenuItem(R.id.action_button)
        frame(a)
    }

    /** Lets the drawer's slide run its course: time passes, then a frame is drawn. */
    private fun frame(a: AppCompatActivity) {
        // One second on the main looper's clock covers the drawer's slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // DrawerLayout moves its settling drawer from computeScroll during drawing, so the decor
        // view is drawn into a screen-sized bitmap to carry the slide to its end.
        a.window.decorView.draw(Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)))
        // Runs whatever the draw posted, such as drawer-state callbacks, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>", so a page
     * can only be found once the pager has created it, which happens for the current position and
     * its neighbours.
     */
    private fun page(a: AppCompatActivity, position: Int) =
        text(a.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$position")!!.requireView(), R.id.question_number)
}
