/*
 * Covers the home screen of a signed-in student: its header, logo and image slider, the cards and
 * menu items that start other screens, logout with and without a connection, and changing the
 * password. Started activities are read one at a time from the Robolectric shadow's queue, so each
 * click is paired with the next intent taken from that queue. Portal state is checked after each
 * action: whether the token is still live and which password the portal accepts.
 */
package com.mellelio

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.firestore.FirebaseFirestore
import com.mellelio.activities.ChangePasswordActivity
import com.mellelio.activities.FiltersActivity
import com.mellelio.activities.HomeActivity
import com.mellelio.activities.MotivationActivity
import com.mellelio.activities.NewExamActivity
import com.mellelio.activities.NoticeActivity
import com.mellelio.activities.ReportsActivity
import com.mellelio.activities.SplashActivity
import com.mellelio.utils.SessionManagement
import com.smarteist.autoimageslider.SliderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import portal.PortalServer
import java.time.Duration

/**
 * Each test begins from a restarted portal and a home screen reached through TestPortal.home.
 */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var portal: PortalServer
    /**
     * The signed-in student's address, used to read and check the password on the portal.
     */
    private val asha = "asha@student.example"

    @Before
    fun setUp() {
        portal = TestPortal.restart()
    }

    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so consecutive calls return
     * intents in the order they were started.
     */
    private fun HomeActivity.next(): Intent = shadowOf(this).nextStartedActivity

    @Test
    fun homeShowsTheStudentLogsTheLoginAndOpensEachScreen() {
        val home = TestPortal.home()
        val token = SessionManagement.getToken(home)
        assertEquals("Asha", home.findViewById<TextView>(R.id.username_text).text.toString())
        assertEquals("Example Academy", home.findViewById<TextView>(R.id.name_title).text.toString())
        TestPortal.waitUntil { home.findViewById<ImageView>(R.id.institute_logo).drawable != null }
        // Signing in writes a log entry: the document stored under the session token in the logs
        // collection equals the session's saved login data.
        assertEquals(SessionManagement.getStudentLoginData(home), FirebaseFirestore.getInstance().collection("logs").document(token).get())

        // The slider's three placeholder pages, shown in turn, each get their image.
        val slider = home.findViewById<SliderView>(R.id.imageSlider)
        // Each turn reads the slider's first child, waits until its image is loaded, then moves
        // the main looper's clock forward three seconds; the test expects that step to advance the
        // slider.
        val pages = (0 until 3).map {
            val page = slider.getChildAt(0).findViewById<ImageView>(R.id.iv_auto_image_slider)
            TestPortal.waitUntil { page.drawable != null }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            page
        }
        // Three distinct image views were seen, one per page.
        assertEquals(3, pages.toSet().size)

        val cards = listOf(R.id.exam_layout, R.id.report_layout, R.id.pdf_layout, R.id.video_layout, R.id.notice_layout, R.id.motivation_layout)
        // Clicks and reads come in pairs, so the list of intents lines up with the list of cards.
        val opened = cards.map { home.click(it); home.next() }
        assertEquals(
            listOf(NewExamActivity::class.java, ReportsActivity::class.java, FiltersActivity::class.java, FiltersActivity::class.java,
                NoticeActivity::class.java, MotivationActivity::class.java).map { it.name },
            opened.map { it.component!!.className }
        )
        // The PDF card and the video card open the same filter screen; only the PDF card's intent
        // carries pdf set to true.
        assertTrue(opened[2].getBooleanExtra("pdf", false))
        assertFalse(opened[3].hasExtra("pdf"))

        shadowOf(home).clickMenuItem(R.id.action_help)
        val help = ShadowDialog.getLatestDialog()
        help.findViewById<View>(R.id.phone_layout).performClick()
        // The phone row in the help dialog opens the dialer with a tel: URI; it does not place a
        // call.
        home.next().let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals(Uri.parse("tel:5550001234"), it.data)
        }
        help.findViewById<View>(R.id.mail_layout).performClick()
        home.next().let {
            assertEquals(Intent.ACTION_SENDTO, it.action)
            assertTrue(it.data.toString(), it.data.toString().startsWith("mailto:help@support.example"))
            assertTrue(it.data.toString().contains("subject=Help"))
        }
    }

    @Test
    fun logoutEndsTheSessionAndReturnsToSplash() {
        val home = TestPortal.home()
        val token = SessionManagement.getToken(home)
        // Before logout, the portal still accepts the token.
        assertTrue(portal.isTokenLive(token))
        shadowOf(home).clickMenuItem(R.id.action_logout)
        TestPortal.waitUntil { home.isFinishing }
        assertEquals(SplashActivity::class.java.name, home.next().component!!.className)
        // After logout the session token reads "default" and the portal no longer accepts the old
        // token.
        assertEquals("default", SessionManagement.getToken(home))
        assertFalse(portal.isTokenLive(token))
    }

    @Test
    fun logoutWithoutConnectionStillSignsOutLocally() {
        val home = TestPortal.home()
        val token = SessionManagement.getToken(home)
        offline()
        shadowOf(home).clickMenuItem(R.id.action_logout)
        TestPortal.waitUntil { home.isFinishing }
        assertEquals(SplashActivity::class.java.name, home.next().component!!.className)
        assertEquals("default", SessionManagement.getToken(home))
        assertEquals("No internet connection found", toast())
        // Offline, logout still clears the local session and returns to splash, but the portal
        // keeps the token live.
        assertTrue(portal.isTokenLive(token))
    }

    private fun changePassword(): ChangePasswordActivity {
        val home = TestPortal.home()
        shadowOf(home).clickMenuItem(R.id.action_password)
        return follow(home, ChangePasswordActivity::class.java)
    }

    /**
     * Overwrites all three fields and clicks without waiting; callers wait for a toast or for the
     * screen to finish.
     */
    private fun ChangePasswordActivity.submit(current: String, password: String, confirm: String) {
        type(R.id.current_input, current)
        type(R.id.password_input, password)
        type(R.id.cpassword_input, confirm)
        click(R.id.submit_button)
    }

    @Test
    fun changePasswordFromTheMenuThenSignInWithTheNewOne() {
        val screen = changePassword()
        screen.submit("Asha@1234", "Newpass99", "Newpass99")
        // The screen finishes only after the portal accepts the change.
        TestPortal.waitUntil { screen.isFinishing }
        assertEquals("Password changed successfully", toast())
        assertTrue(portal.checkPassword(asha, "Newpass99"))
        assertEquals("Asha", TestPortal.signIn(asha, "Newpass99").first_name)
    }

    @Test
    fun changePasswordChecksInOrderThenShowsThePortalsRefusal() {
        val screen = changePassword()
        val rule = "Password should contain At-least 1 Uppercase, 1 Lowercase and Numbers"
        screen.submit("", "x", "y")
        assertEquals("Enter current Password", toast())
        // Each bad password misses one rule (uppercase, lowercase, digit, or length with 7
        // characters); the confirm value differs too, so the strength check runs before the match.
        // The bad password is the assertion's failure message.
        for (bad in listOf("abcdefg1", "ABCDEFG1", "Abcdefgh", "Abcdef1")) {
            screen.submit("Asha@1234", bad, "other")
            assertEquals(bad, rule, toast())
        }
        screen.submit("Asha@1234", "Newpass99", "Newpass98")
        assertEquals("Confirm Password must be same", toast())

        // A wrong current password passes every local check and is refused by the portal; the
        // screen stays open and the old password still works.
        screen.submit("Wrong@1234", "Newpass99", "Newpass99")
        TestPortal.waitUntil { toast() == "Current password is incorrect" }
        assertFalse(screen.isFinishing)
        assertTrue(portal.checkPassword(asha, "Asha@1234"))
    }
}
