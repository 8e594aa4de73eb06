/*
 * Drives a student through every account path against a local test portal that each test restarts:
 * first sign-in by one-time code into account setup, password reset, and registration. Each test
 * opens a screen, fills its fields, submits, follows the activity it starts, and then checks the
 * portal's stored record. The private submit helper clears earlier toasts, clicks, and waits for
 * the next toast. The form tests submit repeatedly with one more field fixed each time, so the
 * order of their assertions is the order in which the form runs its checks.
 */
package com.mellelio

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.widget.Spinner
import android.widget.TextView
import com.mellelio.activities.ResetPasswordActivity
import com.mellelio.activities.ResetPasswordStartActivity
import com.mellelio.activities.SplashActivity
import com.mellelio.activities.StudentRegisterActivity
import com.mellelio.activities.VerifyMobileActivity
import com.mellelio.activities.login.AccountSetupActivity
import com.mellelio.activities.login.LoginActivity
import com.mellelio.response.VerifyOTP
import com.mellelio.utils.SessionManagement
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import portal.PortalServer

/** First sign-in by OTP with the account setup, a forgotten password, and registration. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Set in setUp; a fresh portal per test means OTPs, passwords and registered students never
     * carry over between tests.
     */
    private lateinit var portal: PortalServer
    private val app get() = TestPortal.context as Application
    /**
     * Each entry breaks exactly one rule: no uppercase, no lowercase, no digit, and "Abcde12" is
     * only 7 characters long, so every rule is checked on its own.
     */
    private val badPasswords = listOf("abcdef12", "ABCDEF12", "Abcdefgh", "Abcde12")

    @Before
    fun setUp() {
        // The portal is restarted before the session flag is set and the permissions are granted,
        // so each test starts from a fresh portal as well as a first-run session.
        portal = TestPortal.restart()
        SessionManagement.setFirstTime(app, true)
        // Granting both location permissions through the shadow application means a permission
        // check in these screens passes without showing a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /** Clicks [id] and waits for the toast it leads to. */
    private fun Activity.submit(id: Int, expected: String) {
        // Clearing recorded toasts first keeps a toast left over from an earlier submit from
        // satisfying the wait below.
        ShadowToast.reset()
        click(id)
        TestPortal.waitUntil { toast() != null }
        assertEquals(expected, toast())
    }

    private fun login() = open(Intent(app, LoginActivity::class.java))

    /** The OTP screen that signing in as ravi opens. */
    private fun otpScreen(): ActivityController<VerifyMobileActivity> {
        // Signing in is the path that makes the portal issue an OTP for this address, which the
        // tests later read back through lastOtp.
        val login = login()
        login.type(R.id.email_input, "ravi@student.example")
        login.click(R.id.next_button)
        // The first institute listed for the address is chosen; the OTP screen then shows that
        // institute's name.
        rows(login, R.id.institute_list)[0].performClick()
        val intent = started(login)
        assertEquals(VerifyMobileActivity::class.java.name, intent.component!!.className)
        // The OTP screen is built from the exact intent the login screen started, so it receives
        // the extras the login passed along.
        return Robolectric.buildActivity(VerifyMobileActivity::class.java, intent).setup()
    }

    @Test
    fun firstSignInByOtpSetsUpTheAccountWithAPhoto() {
        val verify = otpScreen().get()
        assertEquals("Sunrise Institute", verify.findViewById<TextView>(R.id.institute_name).text.toString())
        // An empty code is rejected locally before any portal call, then a wrong code is rejected
        // by the portal, then the real code is accepted.
        verify.submit(R.id.next_button, "Enter valid OTP")
        val otp = portal.lastOtp("ravi@student.example")!!
        // The real code plus one, wrapped to six digits, always differs from it: "004512" becomes
        // "004513" and "999999" becomes "000000".
        verify.type(R.id.otp_input, "%06d".format((otp.toInt() + 1) % 1_000_000))
        verify.submit(R.id.next_button, "Invalid OTP")
        verify.type(R.id.otp_input, otp)
        verify.submit(R.id.next_button, "Setup Your Account")

        val setup = follow(verify, AccountSetupActivity::class.java)
        // The first name is already filled in from the data the portal returned with the verified
        // OTP.
        assertEquals("Ravi", setup.findViewById<TextView>(R.id.first_name_input).text.toString())
        setup.click(R.id.upload_image_button)
        // The upload button starts the image cropper; that started intent is the request answered
        // below.
        val crop = shadowOf(app).nextStartedActivity
        val picked = File(app.cacheDir, "picked.png")
        ImageIO.write(BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", picked)
        // The crop result hands back a file URI for a 60×60 PNG written to the cache directory,
        // and the portal record later shows that a photo arrived.
        shadowOf(setup).receiveResult(crop, Activity.RESULT_OK,
            Intent().putExtra("com.theartofdev.edmodo.cropper.URI", Uri.fromFile(picked)))
        setup.type(R.id.password_input, "Ravi@2024")
        setup.type(R.id.cpassword_input, "Ravi@2024")
        setup.submit(R.id.submit_button, "Profile Updated Please login !!")

        // After setup the portal no longer marks an OTP as pending for the student, and it has
        // stored the photo.
        val student = portal.student("ravi@student.example")!!
        assertFalse(student.get("otp_pending").asBoolean)
        assertTrue(student.has("photo"))
        val splash = follow(setup, SplashActivity::class.java)
        follow(splash, LoginActivity::class.java)
        // The password set during account setup is the one the portal now accepts.
        assertTrue(portal.checkPassword("ravi@student.example", "Ravi@2024"))
    }

    @Test
    fun anOtpCheckedWhileTheAppIsAwayStillLeadsToTheSetup() {
        val screen = otpScreen()
        val verify = screen.get()
        verify.type(R.id.otp_input, portal.lastOtp("ravi@student.example")!!)
        // Holding the portal's monitor while clicking and then pausing and stopping the screen
        // ensures the reply only arrives after the activity is stopped.
        withoutCrash {
            // The portal answers once the app is in the background.
            synchronized(portal) {
                verify.click(R.id.next_button)
                screen.pause().stop()
            }
        }
        // Even though the reply arrived in the background, the setup screen is still started, and
        // no loading dialog is left attached.
        assertEquals(AccountSetupActivity::class.java.name, started(verify).component!!.className)
        assertNull(verify.supportFragmentManager.findFragmentByTag("loading_dialog"))
    }

    @Test
    fun accountSetupChecksItsFieldsInOrder() {
        // All names are empty, so the first-name check is the first one to fail.
        val data = VerifyOTP.Data("", "ravi@student.example", "", "", "", "102")
        val setup = open(Intent(app, AccountSetupActivity::class.java).putExtra("data", data))
        setup.submit(R.id.submit_button, "Enter First Name")
        setup.type(R.id.first_name_input, "Ravi")
        setup.submit(R.id.submit_button, "Enter Last Name")
        setup.type(R.id.last_name_input, "Kumar")
        // "Ravi@12" has 7 characters and fails the length check; "ravi1234" has 8 and reaches the
        // match check against the empty confirm field, so this screen applies no strength rule
        // before the match check.
        setup.type(R.id.password_input, "Ravi@12")
        setup.submit(R.id.submit_button, "Password should be of 8 characters")
        setup.type(R.id.password_input, "ravi1234")
        setup.submit(R.id.submit_button, "Password should match !")
        // No check passed, so no activity was started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun forgottenPasswordIsReplacedThroughTheOtp() {
        val login = login()
        login.click(R.id.forgot_password_text)
        val start = follow(login, ResetPasswordStartActivity::class.java)
        start.type(R.id.email_input, "asha@student.example")
        start.click(R.id.next_button)
        val reset = follow(start, ResetPasswordActivity::class.java)
        reset.type(R.id.otp_input, portal.lastOtp("asha@student.example")!!)
        reset.type(R.id.password_input, "Newpass99")
        reset.type(R.id.cpassword_input, "Newpass99")
        reset.click(R.id.submit_button)

        val back = follow(reset, LoginActivity::class.java)
        // Returning to login clears the task and the reset screen finishes, so the back button
        // cannot go back to the reset flow.
        assertTrue(back.intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(reset.isFinishing)
        // The account's old password stops working once the new one is set.
        assertFalse(portal.checkPassword("asha@student.example", "Asha@1234"))
        assertTrue(portal.checkPassword("asha@student.example", "Newpass99"))
    }

    @Test
    fun passwordResetRefusesBadInputInOrder() {
        val start = open(Intent(app, ResetPasswordStartActivity::class.java))
        // Checks run in this order: empty e-mail, an address the portal does not know, then no
        // connection.
        start.submit(R.id.next_button, "email can not be empty")
        start.type(R.id.email_input, "nobody@student.example")
        start.submit(R.id.next_button, "No account with this e-mail in this institute")
        // The returned function is called after the offline step; from that point the reset
        // screen's submits reach the portal again.
        val online = offline()
        start.type(R.id.email_input, "asha@student.example")
        start.submit(R.id.next_button, "No internet connection found")
        online()

        val reset = open(Intent(app, ResetPasswordActivity::class.java).putExtra("username", "asha@student.example"))
        reset.submit(R.id.submit_button, "Enter OTP")
        reset.type(R.id.otp_input, "123456")
        // Each bad password is refused with a matching confirmation, so the strength rule is
        // checked before the match.
        for (password in badPasswords) {
            reset.type(R.id.password_input, password)
            reset.type(R.id.cpassword_input, password)
            reset.submit(R.id.submit_button, "Password is not valid")
        }
        reset.type(R.id.password_input, "Newpass99")
        reset.submit(R.id.submit_button, "Confirm Password must be same")
        reset.type(R.id.cpassword_input, "Newpass99")
        // With valid passwords, the made-up code reaches the portal and is refused, and the stored
        // password stays unchanged.
        reset.submit(R.id.submit_button, "Invalid OTP")
        assertTrue(portal.checkPassword("asha@student.example", "Asha@1234"))
    }

    private fun register(): StudentRegisterActivity {
        val login = login()
        login.click(R.id.register_text)
        val register = follow(login, StudentRegisterActivity::class.java)
        // The form is returned only once the class spinner holds 4 entries, so selections made by
        // position always land on loaded options.
        TestPortal.waitUntil { register.findViewById<Spinner>(R.id.class_spinner).count == 4 }
        return register
    }

    /**
     * Every call overwrites all five fields, so a later fill replaces the values left by an
     * earlier one; the e-mail is always the same.
     */
    private fun StudentRegisterActivity.fill(first: String, last: String, mobile: String, password: String) {
        type(R.id.first_name_input, first)
        type(R.id.last_name_input, last)
        type(R.id.email_text, "nisha@student.example")
        type(R.id.mobile_input, mobile)
        type(R.id.password_input, password)
    }

    /**
     * Spinner positions are set directly; position 0 is refused by the form, as the checks on
     * "Select Class" and "Select Medium" show.
     */
    private fun StudentRegisterActivity.select(course: Int, klass: Int, medium: Int) {
        findViewById<Spinner>(R.id.course_list).setSelection(course)
        findViewById<Spinner>(R.id.class_spinner).setSelection(klass)
        findViewById<Spinner>(R.id.medium).setSelection(medium)
    }

    @Test
    fun registeredStudentCanSignIn() {
        val register = register()
        assertEquals("NEET", register.findViewById<Spinner>(R.id.course_list).getItemAtPosition(2))
        assertEquals("Hindi", register.findViewById<Spinner>(R.id.medium).getItemAtPosition(2))
        register.fill("Nisha", "Patel", "9876500009", "Nisha@1234")
        register.type(R.id.address_input, "5 Park Lane, Pune")
        // Position 2 is "NEET" for course, position 2 for class, and position 1 for medium; the
        // portal stores course_id "2", class "12" and medium "en", so positions are sent as the
        // portal's values, not as the visible text.
        register.select(2, 2, 1)
        register.submit(R.id.submit_button, "Registration successful: you can sign in now")
        assertTrue(register.isFinishing)

        val student = portal.student("nisha@student.example")!!
        assertEquals(listOf("2", "12", "en", "9876500009"), listOf("course_id", "class", "medium", "mobile_number").map { student.get(it).asString })
        // The new account's password signs in, and the profile returned carries the registered
        // first name.
        assertEquals("Nisha", TestPortal.signIn("nisha@student.example", "Nisha@1234").first_name)
    }

    @Test
    fun registrationRefusesBadInputInTheOrderTheFormChecksIt() {
        val register = register()
        register.submit(R.id.submit_button, "Enter First Name")
        register.fill("Nisha", "", "", "")
        register.submit(R.id.submit_button, "Enter Last Name")
        // "987650000" has only nine digits, so the mobile check fails while both names are set.
        register.fill("Nisha", "Patel", "987650000", "")
        register.submit(R.id.submit_button, "Enter valid Mobile number")
        for (password in badPasswords) {
            register.fill("Nisha", "Patel", "9876500009", password)
            register.submit(R.id.submit_button, "Password should contain At-least 1 Uppercase, 1 Lowercase and Numbers")
        }
        register.fill("Nisha", "Patel", "9876500009", "Nisha@1234")
        register.submit(R.id.submit_button, "Select Course")
        // With the course set to 1, a class of 0 fails next; after that, class 1 with medium 0
        // fails on the medium.
        register.select(1, 0, 0)
        register.submit(R.id.submit_button, "Select Class")
        register.select(1, 1, 0)
        register.submit(R.id.submit_button, "Select Medium")
        // The portal's own refusal (a mobile number already registered) keeps the form open.
        register.select(1, 1, 1)
        // This number is already held by another student in the portal; the refusal comes from the
        // portal, not from the form.
        register.type(R.id.mobile_input, "9876500001")
        register.submit(R.id.submit_button, "This mobile number is already registered")
        assertFalse(register.isFinishing)
        // Nothing was stored for the address that was refused.
        assertNull(portal.student("nisha@student.example"))
    }

    @Test
    fun registrationWithoutThePortalShowsTheErrorDialog() {
        // With the portal stopped before the screen opens, loading the form options fails and the
        // error dialog is shown.
        portal.stop()
        val login = login()
        login.click(R.id.register_text)
        val register = follow(login, StudentRegisterActivity::class.java)
        showsError(register)
        // The course spinner stays empty because its options never loaded.
        assertEquals(0, register.findViewById<Spinner>(R.id.course_list).count)
        // Without the options a filled form is asked for its course.
        register.fill("Nisha", "Patel", "9876500009", "Nisha@1234")
        register.submit(R.id.submit_button, "Select Course")
    }
}
