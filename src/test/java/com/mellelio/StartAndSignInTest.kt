/*
 * Drives the app's start, first-run, sign-in and session-restore screens under Robolectric against
 * a portal server that TestPortal restarts before each test, with both location permissions
 * granted. Each test opens a screen, acts on it with click and type, then uses follow to wait for
 * the next screen the app starts and open it, checking toasts, dialogs, SessionManagement values
 * and what the portal recorded. Failure cases go offline, stop the portal, or put a bare HTTP
 * server answering 503 on the portal's port. Helpers here and in TestPortal share one portal
 * through its fixed port and the "portal.url" property.
 */
package com.mellelio

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.karumi.dexter.DexterActivity
import com.mellelio.activities.HomeActivity
import com.mellelio.activities.SplashActivity
import com.mellelio.activities.login.LoginActivity
import com.mellelio.activities.onboarding.OnBoardingActivity
import com.mellelio.response.InitHome
import com.mellelio.utils.SessionManagement
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import portal.PortalServer

/** The start with its version check, the first run, sign-in and the session restore. */
@RunWith(RobolectricTestRunner::class)
class StartAndSignInTest {
    /**
     * Replaced in setUp and again in the restore test; every restart keeps the port, so the app
     * still reaches whichever server is current.
     */
    private lateinit var portal: PortalServer
    private val app get() = TestPortal.context as Application
    /**
     * Granted before every test so the splash does not stop at the permission prompt; only the
     * first-run test denies them.
     */
    private val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    @Before
    fun setUp() {
        // restart stops the previous server and opens a fresh one on the same port, so each test
        // begins from the portal's seed state.
        portal = TestPortal.restart()
        shadowOf(app).grantPermissions(*permissions)
    }

    private fun login() = open(Intent(app, LoginActivity::class.java))
    private fun splash() = open(Intent(app, SplashActivity::class.java))

    /** Runs the start against a portal answering [version]; returns the address the update button opens. */
    private fun updateOpens(version: String): String {
        // The dialog appears for both "1.1.8" and "1.1.6" below, and not at all for the portal's
        // default version.
        portal.setAppVersion(version)
        val splash = splash()
        // The dialog shows only after the version reply resumes on the main looper, so the looper
        // is run until it does.
        TestPortal.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<Button>(R.id.update_button).performClick()
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The update button starts exactly one activity.
        assertNull(shadowOf(app).nextStartedActivity)
        dialog.cancel()
        // Cancelling the dialog must finish the splash; otherwise waitUntil times out after 15
        // seconds.
        TestPortal.waitUntil { splash.isFinishing }
        return store.dataString!!
    }

    @Test
    fun startGoesOnOnlyWithTheCurrentVersion() {
        // True here marks the first run as done, so the splash goes straight to sign-in instead of
        // the location prompt and onboarding.
        SessionManagement.setFirstTime(app, true)
        follow(splash(), LoginActivity::class.java)
        assertNull(ShadowDialog.getLatestDialog())

        // Any other version, newer or older, asks for the update: the button opens the store app,
        // or the store's page in a browser where no store app is installed.
        assertEquals("market://details?id=com.mellelio", updateOpens("1.1.8"))
        val page = "https://play.google.com/store/apps/details?id=com.mellelio"
        // The store page resolves to this browser, and checkActivities(true) makes starting an
        // intent nothing resolves fail, so the market address cannot open and the page address is
        // what the button starts.
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser)
        shadowOf(app).checkActivities(true)
        assertEquals(page, updateOpens("1.1.6"))
    }

    @Test
    fun failedVersionCheckShowsTheErrorDialog() {
        SessionManagement.setFirstTime(app, true)
        // Drops the active network; online restores the one saved before.
        val online = offline()
        showsError(splash())

        online()
        // Kept so a bare server can take the same port once the portal stops, and NetworkClient,
        // which reads the address once, still reaches it.
        val port = portal.port()
        portal.stop()
        showsError(splash())
        // A portal that answers with a server error.
        val down = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        // A 503 with length -1 sends no body.
        down.createContext("/") { it.sendResponseHeaders(503, -1); it.close() }
        down.start()
        try {
            showsError(splash())
        } finally {
            down.stop(0)
        }
        // None of the three failures moves on to another screen.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun firstRunAsksForLocationThenShowsOnBoardingThenSignIn() {
        // Refusing location still goes on.
        shadowOf(app).denyPermissions(*permissions)
        val prompt = follow(splash(), DexterActivity::class.java)
        // The Dexter screen asks the system for the permissions.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).nextStartedActivity.action)
        // Both permissions come back denied; the app must still go on to onboarding.
        prompt.onRequestPermissionsResult(42, permissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        val onBoarding = follow(prompt, OnBoardingActivity::class.java)
        onBoarding.click(R.id.get_started_button)
        assertTrue(SessionManagement.getFirstTime(app))
        follow(onBoarding, LoginActivity::class.java)
        assertTrue(onBoarding.isFinishing)
    }

    @Test
    fun signInWithPasswordOpensHome() {
        val login = login()
        login.click(R.id.next_button)
        // An empty email is refused before any call, and the institute list stays hidden.
        assertEquals("email can not be empty", toast())
        assertEquals(View.GONE, login.findViewById<View>(R.id.institute_layout).visibility)

        login.type(R.id.email_input, "asha@student.example")
        login.click(R.id.next_button)
        // Waits for the adapter to be set, then lays the list out at 1080 by 1920 so its rows
        // exist as children.
        val rows = rows(login, R.id.institute_list)
        assertEquals(listOf("Example Academy"), titles(rows, R.id.institute_name))
        rows[0].performClick()
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.password_step).visibility)
        assertEquals("Example Academy", login.findViewById<TextView>(R.id.selected_institute).text.toString())

        login.click(R.id.login_button)
        assertEquals("password can not be empty", toast())
        login.type(R.id.password_input, "Wrong@1234")
        login.click(R.id.login_button)
        TestPortal.waitUntil { toast() == "Incorrect password" }
        // After the refused password, the token read back is still "default", not a portal token.
        assertEquals("default", SessionManagement.getToken(app))

        login.type(R.id.password_input, "Asha@1234")
        login.click(R.id.login_button)
        val home = follow(login, HomeActivity::class.java)
        // The token stored on success is one the current portal issued and still holds.
        assertTrue(portal.isTokenLive(SessionManagement.getToken(app)))
        assertEquals("101", SessionManagement.getStudentLoginData(app).student_id)
        assertEquals("Asha", home.findViewById<TextView>(R.id.username_text).text.toString())
    }

    @Test
    fun failedLookUpShowsWhyAndListsNothing() {
        val login = login()
        login.type(R.id.email_input, "nobody@student.example")
        login.click(R.id.next_button)
        // An unknown email shows the portal's own message.
        TestPortal.waitUntil { toast() == "No account found for nobody@student.example" }

        val online = offline()
        login.type(R.id.email_input, "asha@student.example")
        login.click(R.id.next_button)
        TestPortal.waitUntil { toast() == "No internet connection found" }

        online()
        // With the portal stopped the call cannot connect; after all three failures the list is
        // still hidden.
        portal.stop()
        login.click(R.id.next_button)
        TestPortal.waitUntil { toast()!!.startsWith("Failed to connect") }
        assertEquals(View.GONE, login.findViewById<View>(R.id.institute_layout).visibility)
    }

    @Test
    fun storedTokenRestoresTheSessionUnlessThePortalDroppedIt() {
        // The portal restarted since this sign-in, so it no longer knows the token; no location is known.
        TestPortal.signIn()
        // The fresh portal has never seen the token signIn stored, so the splash falls back to
        // sign-in.
        portal = TestPortal.restart()
        follow(splash(), LoginActivity::class.java)

        TestPortal.signIn()
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 18.52; longitude = 73.85; time = 1 }
        // With a last known location set, restoring the session also reports it to the portal,
        // which the longitude check below reads back.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        val home = follow(splash(), HomeActivity::class.java)
        assertEquals("Asha", home.intent.getParcelableExtra<InitHome.Data>("data")!!.first_name)
        assertEquals(73.85, portal.location("asha@student.example")!!.get("longitude").asDouble, 1e-9)
        assertEquals("Example Academy", home.findViewById<TextView>(R.id.name_title).text.toString())
    }
}
