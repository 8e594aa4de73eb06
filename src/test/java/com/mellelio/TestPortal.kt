package com.mellelio

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.mellelio.response.InitHome
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.SessionManagement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
}

/** Opens the screen an intent names, as the system would. */
fun open(intent: Intent): AppCompatActivity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<AppCompatActivity>, intent).setup().get()

/** Opens the screen [from] started, which must be [screen]. */
fun <T : AppCompatActivity> follow(from: AppCompatActivity, screen: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(screen.name, intent.component!!.className)
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/** The rows of a list once its data has arrived, laid out on a phone-sized screen. */
fun rows(a: AppCompatActivity, listId: Int): List<View> {
    val list = a.findViewById<RecyclerView>(listId)
    TestPortal.waitUntil { list.adapter != null }
    list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    return (0 until list.childCount).map { list.getChildAt(it) }
}
