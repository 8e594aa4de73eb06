/*
 * Runs sign-in as up to three requests, each behind the loading dialog. loginStart lists the
 * institutes for the entered text, onInstituteSelect either calls loginCheck to start the OTP path
 * or reveals the password step, and submitPassword stores the session and opens HomeActivity.
 * Every request runs inside withContext(Dispatchers.Main), so its result touches views and shows
 * toasts directly, and its finally block dismisses the dialog whatever the outcome. The fields
 * email and institute carry the earlier steps' results into the later ones.
 */
package com.mellelio.activities.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.mellelio.R
import com.mellelio.activities.BaseActivity
import com.mellelio.activities.HomeActivity
import com.mellelio.activities.ResetPasswordStartActivity
import com.mellelio.activities.StudentRegisterActivity
import com.mellelio.activities.VerifyMobileActivity
import com.mellelio.adapter.InstituteAdapter
import com.mellelio.dialog.LoadingDialog
import com.mellelio.response.LoginStart
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.SessionManagement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sign-in: the e-mail (or username) finds the student's institutes; an institute that signs in by
 * OTP goes on to VerifyMobileActivity, any other one asks for the password here.
 */
class LoginActivity : BaseActivity(), InstituteAdapter.InstituteAdapterInterface {

    /**
     * Created on first use and shared by all three requests; each shows it with the same tag
     * before its call.
     */
    val dialog: LoadingDialog by lazy { LoadingDialog() }
    /** The text that loginStart answered for; later calls send this, not the field's current text. */
    private var email: String = ""
    /**
     * Null until onInstituteSelect sets it; the login button reads it with !!, so the password
     * step must only be usable after a non-OTP institute has been picked.
     */
    private var institute: LoginStart.Data? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setupUI(findViewById(R.id.main_view))
        // Back presses and outside taps cannot close the dialog, so the user cannot act while a
        // request runs.
        dialog.isCancelable = false
        findViewById<RecyclerView>(R.id.institute_list).layoutManager = LinearLayoutManager(this)

        findViewById<AppCompatButton>(R.id.next_button).setOnClickListener {
            // Only surrounding spaces are trimmed; this trimmed text is what loginStart sends and,
            // on success, stores as email.
            val text = findViewById<TextInputEditText>(R.id.email_input).text.toString().trim()
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(this, "email can not be empty", Toast.LENGTH_SHORT).show()
            } else {
                loginStart(text)
            }
        }
        findViewById<AppCompatButton>(R.id.login_button).setOnClickListener {
            // Not trimmed, so a password of only spaces passes the isEmpty check and is sent as
            // typed.
            val password = findViewById<TextInputEditText>(R.id.password_input).text.toString()
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "password can not be empty", Toast.LENGTH_SHORT).show()
            } else {
                val map = HashMap<String, String>()
                map["email"] = email
                map["password"] = password
                // email comes from the last successful loginStart, so editing the email field
                // after the institutes appear changes nothing sent here.
                map["institute_id"] = institute!!.institute_id
                submitPassword(map)
            }
        }
        findViewById<TextView>(R.id.forgot_password_text).setOnClickListener {
            startActivity(Intent(this, ResetPasswordStartActivity::class.java))
        }
        findViewById<TextView>(R.id.register_text).setOnClickListener {
            startActivity(Intent(this, StudentRegisterActivity::class.java))
        }
    }

    /**
     * Shows the institute list only when the answer is successful, has status true and a non-empty
     * list. Status true with an empty list toasts body.message instead, and email keeps its
     * earlier value.
     */
    private fun loginStart(text: String) {
        dialog.show(supportFragmentManager, "loading_dialog")
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                try {
                    val response = NetworkClient.create(this@LoginActivity).loginStart(text)
                    if (response.isSuccessful) {
                        // A successful answer without a body throws here and ends in the catch,
                        // which toasts the exception message.
                        val body = response.body()!!
                        if (body.status && body.data.isNotEmpty()) {
                            email = text
                            findViewById<RecyclerView>(R.id.institute_list).adapter =
                                InstituteAdapter(body.data, this@LoginActivity, this@LoginActivity)
                            findViewById<LinearLayout>(R.id.institute_layout).visibility = View.VISIBLE
                            // A new search drops an earlier choice of institute.
                            findViewById<LinearLayout>(R.id.password_step).visibility = View.GONE
                        } else {
                            Toast.makeText(this@LoginActivity, body.message, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this@LoginActivity, "Response was not successful", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(this@LoginActivity, e.message, Toast.LENGTH_SHORT).show()
                } finally {
                    // Runs after success, failure and exception alike, so the dialog comes down in
                    // every outcome of the call.
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Stores the choice before branching. An OTP institute skips the password step; a password
     * institute is what the login button later sends.
     */
    override fun onInstituteSelect(institute: LoginStart.Data) {
        this.institute = institute
        if (institute.otp) {
            loginCheck(institute)
        } else {
            findViewById<TextView>(R.id.selected_institute).text = institute.institute_name
            findViewById<LinearLayout>(R.id.password_step).visibility = View.VISIBLE
        }
    }

    /**
     * Starts the OTP check for the stored email and the chosen institute. Only a successful answer
     * with status true opens VerifyMobileActivity, and this screen stays on the back stack beneath
     * it.
     */
    private fun loginCheck(institute: LoginStart.Data) {
        dialog.show(supportFragmentManager, "loading_dialog")
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                try {
                    val response = NetworkClient.create(this@LoginActivity).loginCheck(email, institute.institute_id)
                    // && stops before the body is read when the answer is not successful; a
                    // successful answer with no body throws into the catch.
                    if (response.isSuccessful && response.body()!!.status) {
                        // VerifyMobileActivity reads the chosen institute back as a parcelable "data".
                        val intent = Intent(this@LoginActivity, VerifyMobileActivity::class.java)
                        intent.putExtra("data", institute)
                        startActivity(intent)
                    } else {
                        Toast.makeText(this@LoginActivity, "Could not send the OTP, try again", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(this@LoginActivity, e.message, Toast.LENGTH_SHORT).show()
                } finally {
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * On status true, stores the token with the "student" type and the student data, then opens
     * HomeActivity and finishes this screen, so back does not return to sign-in.
     */
    private fun submitPassword(map: HashMap<String, String>) {
        dialog.show(supportFragmentManager, "loading_dialog")
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                try {
                    val response = NetworkClient.create(this@LoginActivity).submitPassword(map)
                    if (response.isSuccessful) {
                        val body = response.body()!!
                        if (body.status) {
                            // The answer carries the same student data initHome gives, so Home
                            // opens straight away, as Splash opens it after a session restore.
                            SessionManagement.saveToken(this@LoginActivity, body.token, "student")
                            SessionManagement.saveLoginData(this@LoginActivity, body.data)
                            val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                            intent.putExtra("data", body.data)
                            startActivity(intent)
                            finish()
                        } else {
                            Toast.makeText(this@LoginActivity, body.message, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this@LoginActivity, "Response was not successful", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(this@LoginActivity, e.message, Toast.LENGTH_SHORT).show()
                } finally {
                    dialog.dismiss()
                }
            }
        }
    }
}
