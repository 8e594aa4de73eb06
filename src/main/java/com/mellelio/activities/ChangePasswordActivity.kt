/*
 * Runs a change-password screen: the new password is checked on every keystroke, and a hint popup
 * is shown while it fails the rule. Submit checks the three fields in order and builds a string
 * map that includes the student_id of the Data passed in the intent. changePassword then sends
 * that map while a non-cancelable loading dialog is shown. A true status from the server closes
 * the screen; any other outcome shows a toast and leaves the screen open.
 */
package com.mellelio.activities

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.mellelio.R
import com.mellelio.dialog.LoadingDialog
import com.mellelio.response.InitHome
import com.mellelio.retrofit.NetworkClient
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.HashMap
import java.util.regex.Pattern

class ChangePasswordActivity : BaseActivity() {
    /**
     * The same LoadingDialog instance is shown and dismissed by changePassword, so the calls on it
     * must stay paired.
     */
    val dialog: LoadingDialog by lazy {
        LoadingDialog()
    }
    /**
     * Assigned in onCreate before any listener is attached; the text watcher and onDestroy both
     * use it and would throw if it were still unset.
     */
    private lateinit var popupWindow: PopupWindow
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        // Captured by the submit listener, which copies its student_id into every request body.
        val data: InitHome.Data = intent.getParcelableExtra("data")
        val main = findViewById<ConstraintLayout>(R.id.main_view)
        setupUI(main)
        // The user cannot dismiss the dialog while a request is running; only changePassword
        // closes it.
        dialog.isCancelable = false
        popupWindow = PopupWindow(this)
        val inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.password_popup, null)
        popupWindow.contentView = view
        findViewById<TextInputEditText>(R.id.password_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // The whole field is revalidated on each change. Typing "Abcdefg" keeps the hint under
            // the field, and adding "1" hides it.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (validate(s.toString())) {
                    popupWindow.dismiss()
                } else {
                    popupWindow.showAsDropDown(findViewById<TextInputEditText>(R.id.password_input))
                }
            }
            override fun afterTextChanged(s: Editable) {}
        })
        findViewById<AppCompatButton>(R.id.submit_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The checks run in order and stop at the first failure with a toast, so a request
                // is sent only when all three pass.
                val current = findViewById<TextInputEditText>(R.id.current_input).text.toString()
                val password = findViewById<TextInputEditText>(R.id.password_input).text.toString()
                val confirmPassword = findViewById<TextInputEditText>(R.id.cpassword_input).text.toString()
                if (TextUtils.isEmpty(current)) {
                    Toast.makeText(this@ChangePasswordActivity, "Enter current Password", Toast.LENGTH_SHORT).show()
                } else {
                    if (!validate(password)) {
                        Toast.makeText(this@ChangePasswordActivity, "Password should contain At-least 1 Uppercase, 1 Lowercase and Numbers", Toast.LENGTH_LONG).show()
                    } else {
                        if (password != confirmPassword) {
                            Toast.makeText(this@ChangePasswordActivity, "Confirm Password must be same", Toast.LENGTH_SHORT).show()
                        } else {
                            // The three entered strings go to changePassword unchanged, with only
                            // the student id added.
                            val body = hashMapOf<String, String>()
                            body.put("old_password", current)
                            body.put("password", password)
                            body.put("confirm_password", confirmPassword)
                            body.put("student_id", data.student_id)
                            changePassword(body)
                        }
                    }
                }
            }
        })
        findViewById<AppCompatButton>(R.id.back_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }

    /**
     * The server call and every toast run on the main dispatcher, inside the withContext block.
     */
    private fun changePassword(map: HashMap<String, String>) {
        dialog.show(supportFragmentManager, "loading_dialog")
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                try {
                    val api = NetworkClient.create(this@ChangePasswordActivity)
                    val response = api.changePassword(map)
                    if (response.isSuccessful) {
                        // The server's status flag decides the outcome. If it is true, the server
                        // message is shown centred and the screen finishes. If it is false, the
                        // message is shown and the user can try again.
                        if (response.body()!!.status) {
                            val toast: Toast = Toast.makeText(this@ChangePasswordActivity, response.body()!!.message, Toast.LENGTH_SHORT)
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show()
                            finish()
                        } else {
                            dialog.dismiss()
                            Toast.makeText(this@ChangePasswordActivity, response.body()!!.message, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        dialog.dismiss()
                        // A non-successful HTTP response shows a generic message, not the server's
                        // text.
                        Toast.makeText(this@ChangePasswordActivity, "Something went wrong !!", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    // Any exception thrown by the client creation or the call ends here with the
                    // same generic message.
                    Toast.makeText(this@ChangePasswordActivity, "Something went wrong !!", Toast.LENGTH_SHORT).show()
                } finally {
                    // Runs on every path, including after finish(), so the dialog never stays up.
                    dialog.dismiss()
                }
            }
        }
    }

    // At least 8 characters with a digit, an uppercase and a lowercase letter.
    private fun validate(password: String): Boolean {
        // The pattern finds at least one digit anywhere in the string; the case flag has no effect
        // on digits.
        val digitCase = Pattern.compile(".*\\d+.*", Pattern.CASE_INSENSITIVE)
        val matcher = digitCase.matcher(password)

        val hasDigitAndBothCases = if (!matcher.find()) { false} else {
            // A lowercase letter makes the string differ from its uppercase form, and an uppercase
            // letter makes it differ from its lowercase form. So "abcdefg1" fails, because it
            // equals its lowercase form.
            password != password.toUpperCase() && (password != password.toLowerCase())
        }
        // Example: "Abcdefg1" has a digit, both cases and length 8, so it returns true; "Abcde1"
        // fails on length.
        return password.length >= 8 && hasDigitAndBothCases
    }

    override fun onDestroy() {
        // The password hint may still be up when the screen closes.
        popupWindow.dismiss()
        super.onDestroy()
    }
}
