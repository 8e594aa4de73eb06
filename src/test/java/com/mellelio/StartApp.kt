package com.mellelio

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mellelio.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (not a test; `mvn test` skips this name): the portal stand-in, then the
 * app from its launcher through Equation, following each screen it opens; prints what each screen
 * shows and writes a screenshot of the last one. The location prompt is answered "allow".
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val portal = TestPortal.restart()
        println("Portal stand-in at ${portal.url()}")
        shadowOf(TestPortal.context as Application).grantPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
        )
        var activity: Activity = open(Intent(TestPortal.context, SplashActivity::class.java))
        show(activity)
        while (true) {
            activity = try { open(started(activity, seconds = 10)) } catch (e: AssertionError) { break }
            show(activity)
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("screenshot", "target/screenshot.png")).absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
        portal.stop()
    }

    private fun show(activity: Activity) {
        TestPortal.waitUntil { true }
        val texts = ArrayList<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        println("Screen: ${activity.javaClass.simpleName}  title: ${activity.title}")
        texts.forEach { println("  | $it") }
    }
}
