package com.mellelio.activities

import android.content.Context
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens: the up arrow goes back, and setupUI lets a touch outside a text field
 * close the soft keyboard.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Walks the view tree from view. Every view that is not a text field hides the keyboard when
     * touched; the listener returns false, so the touch still reaches the view's own handling.
     */
    fun setupUI(view: View) {
        if (view !is EditText) {
            view.setOnTouchListener { _, _ ->
                hideSoftKeyboard()
                false
            }
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setupUI(view.getChildAt(i))
            }
        }
    }

    private fun hideSoftKeyboard() {
        val focused = currentFocus ?: return
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(focused.windowToken, 0)
    }

    /**
     * Screens that override this call super for items they don't handle, so the up arrow
     * (android.R.id.home) reaches this and acts like back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
