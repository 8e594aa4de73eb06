/*
 * Robolectric tests for the profile screen and the messaging service, run against a local portal
 * that is restarted before each test. Profile edits go through edit, which opens a field's dialog,
 * types into it and taps Update. The test then waits for the screen text or for loadingDialog to
 * go away, and compares three places: the screen, the session that SessionManagement stores and
 * the student record the portal holds. Bad input, a refused update and a failed update must each
 * leave all three as they were. The service tests check the notification posted for a data message
 * and that a new push token is sent only after sign-in.
 */
package com.mellelio

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.messaging.RemoteMessage
import com.mellelio.activities.SplashActivity
import com.mellelio.activities.ViewProfileActivity
import com.mellelio.service.MessagingService
import com.mellelio.utils.SessionManagement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import portal.PortalServer
import java.io.File
import java.net.URL
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ProfileAndMessagesTest {
    private lateinit var portal: PortalServer
    /**
     * The portal's id for the signed-in student, used to read that student's stored record back
     * from the server.
     */
    private val ashaId = "101"

    @Before
    fun setUp() {
        portal = TestPortal.restart()
    }

    /**
     * Signs in first so the profile screen finds session data, then runs the activity through
     * create, start and resume with setup.
     */
    private fun profile(): ViewProfileActivity {
        TestPortal.signIn()
        return Robolectric.buildActivity(ViewProfileActivity::class.java).setup().get()
    }

    /**
     * Runs the tasks queued on the main looper, such as showing a dialog after a click.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun ViewProfileActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Opens an edit dialog, types into its fields and taps Update. */
    private fun ViewProfileActivity.edit(pencil: Int, vararg input: Pair<Int, String>): AlertDialog {
        findViewById<View>(pencil).performClick()
        idle()
        // The pencil tap has just shown this dialog, so it is the latest one; the cast is needed
        // to reach the AppCompat dialog's fields and buttons.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        input.forEach { (id, text) -> dialog.findViewById<EditText>(id)!!.setText(text) }
        // After Update, idle lets the dialog check its input and either set a field error or start
        // the update request.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        return dialog
    }

    /**
     * loadingDialog is a fragment added while an update is in flight, so once it is no longer
     * added the request has ended, whether it succeeded or not.
     */
    private fun ViewProfileActivity.awaitUpdate() = TestPortal.waitUntil { !loadingDialog.isAdded }

    /**
     * Reads one string field from the portal's record; the !! fails the test if the portal holds
     * no such student.
     */
    private fun field(key: String) = portal.student(ashaId)!!.get(key).asString

    @Test
    fun profileFromHomeEditsEachFieldAndThePhoto() {
        val home = TestPortal.home()
        // The profile screen is reached through the home screen's menu, not built directly, so
        // this also checks that route.
        shadowOf(home).clickMenuItem(R.id.action_profile)
        val p = follow(home, ViewProfileActivity::class.java)
        assertEquals("Asha Verma", p.text(R.id.full_name))
        assertEquals("Asha Verma", p.text(R.id.title_name))
        assertEquals("asha@student.example", p.text(R.id.email_text))
        assertEquals("9876500001", p.text(R.id.primary_mobile))
        assertEquals("9876511111", p.text(R.id.alt_mobile))
        assertEquals("12 Lake Road, Pune", p.text(R.id.address_text))

        // The name dialog takes two inputs, and both the full name and the title show them joined
        // by one space.
        p.edit(R.id.edit_name, R.id.first_name_input to "Asha Rani", R.id.last_name_input to "Shah")
        TestPortal.waitUntil { p.text(R.id.full_name) == "Asha Rani Shah" }
        assertEquals("Asha Rani Shah", p.text(R.id.title_name))
        assertEquals("Profile Updated", toast())
        p.edit(R.id.edit_email, R.id.email_input to "asha.shah@student.example")
        TestPortal.waitUntil { p.text(R.id.email_text) == "asha.shah@student.example" }
        p.edit(R.id.edit_mobile, R.id.mobile_input to "9000000009")
        TestPortal.waitUntil { p.text(R.id.alt_mobile) == "9000000009" }
        p.edit(R.id.edit_address, R.id.address_input to "5 Hill Road, Pune")
        TestPortal.waitUntil { p.text(R.id.address_text) == "5 Hill Road, Pune" }
        // Read once all four edits are done: each edit must have written its new value both to the
        // portal's record and to the stored session.
        val stored = SessionManagement.getStudentLoginData(p)
        for ((key, value) in listOf("first_name" to "Asha Rani", "last_name" to "Shah", "email" to "asha.shah@student.example",
                "alternate_number" to "9000000009", "address" to "5 Hill Road, Pune")) {
            assertEquals(value, field(key))
        }
        assertEquals(listOf("Asha Rani", "Shah", "asha.shah@student.example", "9000000009", "5 Hill Road, Pune"),
            listOf(stored.first_name, stored.last_name, stored.email, stored.alternate_number, stored.address))

        // The photo: the cropper's image, compressed and uploaded (Robolectric decodes any image as 100x100,
        // so the compressor's 400x400 limit cannot be seen here).
        val picture = File(p.cacheDir, "cropped.png")
        // A real 300x200 PNG is written where the cropper would leave its result, so the upload
        // has a file to read.
        picture.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        p.click(R.id.edit_photo)
        // Tapping the photo pencil starts the cropper for a result, and the result comes back
        // routed by request code 203.
        val crop = shadowOf(p).nextStartedActivityForResult
        assertEquals(203, crop.requestCode)
        // Stands in for the cropper returning: RESULT_OK, with the URI extra pointing at the
        // written file.
        shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra("com.theartofdev.edmodo.cropper.URI", Uri.fromFile(picture)))
        // The test first waits for the photo to reach the portal's record, then for the loading
        // dialog to be removed, so the session has been updated before it is read.
        TestPortal.waitUntil { portal.student(ashaId)!!.has("photo") }
        p.awaitUpdate()
        val photoUrl = SessionManagement.getStudentLoginData(p).student_logo
        // The session's photo URL must end with the file name the portal stored, and fetching that
        // URL must give a readable image.
        assertTrue(photoUrl, photoUrl.endsWith("/" + field("photo")))
        assertNotNull(ImageIO.read(URL(photoUrl)))
        // Updating the photo must not overwrite the name saved by the earlier edit.
        assertEquals("Asha Rani", SessionManagement.getStudentLoginData(p).first_name)
    }

    @Test
    fun eachEditDialogRefusesItsBadInputAndStaysOpen() {
        val p = profile()
        // Snapshot of the portal's record, compared at the end to show that no refused input
        // reached the server.
        val before = portal.student(ashaId)
        // A refusal must put the message on the field's error and leave the dialog showing;
        // dismissing it makes the next edit's dialog the latest one.
        fun refused(dialog: AlertDialog, input: Int, error: String) {
            assertEquals(error, dialog.findViewById<EditText>(input)!!.error?.toString())
            assertTrue(dialog.isShowing)
            dialog.dismiss()
        }
        // Inputs made only of spaces count as empty, and the first name is checked before the last
        // name.
        refused(p.edit(R.id.edit_name, R.id.first_name_input to " ", R.id.last_name_input to ""), R.id.first_name_input, "Enter valid first name")
        refused(p.edit(R.id.edit_name, R.id.first_name_input to "Asha", R.id.last_name_input to " "), R.id.last_name_input, "Enter valid last name")
        refused(p.edit(R.id.edit_email, R.id.email_input to "  "), R.id.email_input, "Enter valid email")
        // Nine and eleven digits are both refused, while the ten-digit number in the first test is
        // accepted.
        refused(p.edit(R.id.edit_mobile, R.id.mobile_input to "987650000"), R.id.mobile_input, "Enter valid Number")
        refused(p.edit(R.id.edit_mobile, R.id.mobile_input to "98765000011"), R.id.mobile_input, "Enter valid Number")
        refused(p.edit(R.id.edit_address, R.id.address_input to ""), R.id.address_input, "Enter address")
        // No update request was started by any of the refused inputs.
        assertFalse(p.loadingDialog.isAdded)
        assertEquals(before, portal.student(ashaId))
    }

    @Test
    fun aRefusedOrFailedUpdateLeavesScreenAndSessionAsTheyWere() {
        val p = profile()
        // Session snapshot taken before both attempts, compared after them.
        val stored = SessionManagement.getStudentLoginData(p)
        // The portal refuses a malformed e-mail (status false): nothing changes and nothing is said.
        p.edit(R.id.edit_email, R.id.email_input to "not-an-email")
        p.awaitUpdate()
        assertNull(toast())
        // Without a connection the update fails with the connection message.
        offline()
        p.edit(R.id.edit_address, R.id.address_input to "5 Hill Road, Pune")
        p.awaitUpdate()
        assertEquals("No internet connection found", toast())
        // After both attempts the screen, the session and the portal's record all still hold the
        // original e-mail and address.
        assertEquals("asha@student.example", p.text(R.id.email_text))
        assertEquals("12 Lake Road, Pune", p.text(R.id.address_text))
        assertEquals(stored, SessionManagement.getStudentLoginData(p))
        assertEquals("asha@student.example", field("email"))
        assertEquals("12 Lake Road, Pune", field("address"))
    }

    @Test
    fun aDataMessageIsNotifiedOnTheGeneralChannelAndOpensTheSplash() {
        // The service is created without being bound, and messages are handed to it directly.
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("x").addData("title", "New exam").addData("body", "Physics at 10").build())
        val manager = TestPortal.context.getSystemService(NotificationManager::class.java)
        // single() also checks that exactly one notification was posted.
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("General Notifications", posted.channelId)
        // Posting also created a channel with that id on the notification manager.
        assertNotNull(manager.getNotificationChannel("General Notifications"))
        assertEquals("New exam", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Physics at 10", posted.extras.getString(Notification.EXTRA_TEXT))
        // Tapping the notification must start the splash activity.
        assertEquals(SplashActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
        // A message without data posts nothing.
        service.onMessageReceived(RemoteMessage.Builder("x").build())
        assertEquals(1, shadowOf(manager).allNotifications.size)
        // A later message's tap opens the splash too, after the first's.
        SystemClock.sleep(1)
        service.onMessageReceived(RemoteMessage.Builder("x").addData("title", "Results").addData("body", "Mock Test 3").build())
        val taps = shadowOf(manager).allNotifications.map { it.contentIntent }
        assertEquals(2, taps.size)
        // Each PendingIntent is sent in turn; nextStartedActivity removes the intent it returns,
        // so each check sees only the start caused by that send.
        for (tap in taps) {
            tap.send()
            assertEquals(SplashActivity::class.java.name, shadowOf(TestPortal.context as Application).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun aNewPushTokenReachesThePortalOnlyWhenSignedIn() {
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        // The app's HTTP log (OkHttp's logger) tells which device-token requests it sent.
        val sent = ArrayList<String>()
        val okHttpLog = Logger.getLogger("okhttp3.OkHttpClient")
        // Keeps only log lines that begin a POST request, so each device-token request sent counts
        // once.
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { if (record.message.startsWith("--> POST")) sent.add(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        okHttpLog.addHandler(handler)
        // The finally removes the handler even when the wait times out, so it does not keep
        // collecting lines after this test.
        try {
            // This token arrives while signed out; only the second one, after signIn, may reach
            // the portal.
            service.onNewToken("push-signed-out")
            TestPortal.signIn()
            service.onNewToken("push-signed-in")
            TestPortal.waitUntil { portal.deviceToken(ashaId) == "push-signed-in" }
        } finally {
            okHttpLog.removeHandler(handler)
        }
        // Exactly one device-token POST was sent, so the token received while signed out produced
        // no request.
        assertEquals(1, sent.count { "/app-device-token-update" in it })
    }
}
