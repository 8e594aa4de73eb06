package com.mellelio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.mellelio.activities.HomeActivity
import com.mellelio.response.InitHome
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.SessionManagement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyCanvas
import org.robolectric.shadows.ShadowToast
import portal.PortalServer

/**
 * The portal stand-in for the tests: each test gets a fresh one (its seed state) on the same port,
 * which NetworkClient reads once from the "portal.url" property.
 */
object TestPortal {
    private var port = 0
    private var current: PortalServer? = null

    fun restart(): PortalServer {
        current?.stop()
        val server = PortalServer(port)
        server.start()
        port = server.port()
        System.setProperty("portal.url", server.url())
        current = server
        return server
    }

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper, where the app's calls resume, until [done] holds. */
    fun waitUntil(seconds: Long = 15, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Signs in through the app's own API and stores the session as the sign-in screen does. */
    fun signIn(email: String = "asha@student.example", password: String = "Asha@1234", institute: String = "2"): InitHome.Data {
        val body = runBlocking {
            NetworkClient.create(context).submitPassword(
                hashMapOf("email" to email, "password" to password, "institute_id" to institute)
            )
        }.body()!!
        SessionManagement.setFirstTime(context, true)
        SessionManagement.saveToken(context, body.token, "student")
        SessionManagement.saveLoginData(context, body.data)
        return body.data
    }

    /** Signs in and opens Home with the student's data, as the sign-in screen does. */
    fun home(): HomeActivity = open(Intent(context, HomeActivity::class.java).putExtra("data", signIn())) as HomeActivity
}

/** Opens the screen an intent names, as the system would. */
fun open(intent: Intent): AppCompatActivity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<AppCompatActivity>, intent).setup().get()

/** Waits for the next screen [from] starts and gives its intent. */
fun started(from: Activity, seconds: Long = 15): Intent {
    TestPortal.waitUntil(seconds) { shadowOf(from).peekNextStartedActivity() != null }
    return shadowOf(from).nextStartedActivity
}

/** Opens the screen [from] starts, which must be [screen]. */
fun <T : Activity> follow(from: Activity, screen: Class<T>): T {
    val intent = started(from)
    assertEquals(screen.name, intent.component!!.className)
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/** The rows of a list once its data has arrived, laid out on a phone-sized screen ([height] px high). */
fun rows(a: AppCompatActivity, listId: Int, height: Int = 1920): List<View> {
    val list = a.findViewById<RecyclerView>(listId)
    TestPortal.waitUntil { list.adapter != null }
    list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, height)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** Waits for the error dialog a failed call shows; the loading dialog and indicator are gone by then. */
fun showsError(a: AppCompatActivity) {
    TestPortal.waitUntil { a.supportFragmentManager.findFragmentByTag("error_dialog") != null }
    assertNull(a.supportFragmentManager.findFragmentByTag("loading_dialog"))
    a.findViewById<View>(R.id.loading)?.let { assertEquals(View.GONE, it.visibility) }
}

/**
 * Runs [block], then the main looper for a second, and fails with what the app let go uncaught on
 * any thread meanwhile (on a device, that ends the app).
 */
fun withoutCrash(block: () -> Unit) {
    val crashes = ArrayList<Throwable>()
    val before = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(crashes) { crashes.add(e) } }
    try {
        block()
        val end = System.currentTimeMillis() + 1000
        TestPortal.waitUntil { System.currentTimeMillis() > end }
    } finally {
        Thread.setDefaultUncaughtExceptionHandler(before)
    }
    crashes.firstOrNull()?.let { throw AssertionError("the app crashed", it) }
}

/** Takes the device offline; gives what brings it back online. */
fun offline(): () -> Unit {
    val manager = TestPortal.context.getSystemService(ConnectivityManager::class.java)
    val online = manager.activeNetworkInfo
    shadowOf(manager).setActiveNetworkInfo(null)
    return { shadowOf(manager).setActiveNetworkInfo(online) }
}

/** The texts [v] draws, in the order it draws them. */
fun drawnTexts(v: View): List<String> {
    val canvas = Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))
    v.draw(canvas)
    val drawn = Shadow.extract<ShadowLegacyCanvas>(canvas)
    return (0 until drawn.textHistoryCount).map { drawn.getDrawnTextEvent(it).text }
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()
fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
fun titles(rows: List<View>, textId: Int = R.id.title) = rows.map { text(it, textId) }
fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
fun Activity.click(id: Int) = findViewById<View>(id).performClick()
