/*
 * Lets the user set a new password using an OTP, for the account named by the "username" intent
 * extra. As the user types, validate runs on every change and shows or hides a hint popup under
 * the password field. Submit checks the OTP, password strength and confirmation, in that order,
 * then builds a parameter map for resetPassword. resetPassword shows a loading dialog and makes
 * the API call on the main dispatcher. If the server reports success, it clears the task and opens
 * the login screen; otherwise it shows a toast.
 */
package com.mellelio.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import com.mellelio.R
import com.mellelio.activities.login.LoginActivity
import com.mellelio.dialog.LoadingDialog
import com.mellelio.retrofit.NetworkClient
import com.mellelio.retrofit.NoConnectivityException
import com.google.android.material.textfield.TextInputEditText
import java.util.HashMap
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class ResetPasswordActivity : BaseActivity() {
    /**
     * Assigned in onCreate before any listener is attached, so the text watcher and onDestroy can
     * use it without a null check.
     */
    private lateinit var popupWindow: PopupWindow
    /**
     * Created on first use, and the same instance is reused for every submit.
     */
    private val dialog: LoadingDialog by lazy {
        LoadingDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        // The dialog cannot be dismissed by the user, so it stays up until resetPassword dismisses
        // it.
        dialog.isCancelable = false
        // May be null; it is only forced non-null when the submit map is built.
        val username = intent.getStringExtra("username")
        popupWindow = PopupWindow(this)
        val inflater =
            getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.password_popup, null)
        popupWindow.contentView = view

        findViewById<TextInputEditText>(R.id.password_input)
            .addTextChangedListener(object : TextWatcher
            {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // The whole field is re-checked on every keystroke. The hint stays up while the text
            // is invalid and is dismissed once it passes; for example, typing "Abcdefg1" hides it
            // when the eighth character arrives.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
            {
                if (validate(s.toString()))
                    popupWindow.dismiss()
                else
                    popupWindow.showAsDropDown(findViewById<TextInputEditText>(R.id.password_input))
            }
            })

        findViewById<AppCompatButton>(R.id.submit_button).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val otpString =
                    findViewById<TextInputEditText>(R.id.otp_input).text.toString()
                val passString=
                    findViewById<TextInputEditText>(R.id.password_input).text.toString()
                val cPassString=
                    findViewById<TextInputEditText>(R.id.cpassword_input).text.toString()

                // Only the first failing check shows a toast; the later checks are not run.
                if(TextUtils.isEmpty(otpString)){
                    Toast.makeText(this@ResetPasswordActivity,"Enter OTP",Toast.LENGTH_SHORT).show()
                }else{
                    if (!validate(passString)){
                        Toast.makeText(this@ResetPasswordActivity,"Password is not valid",Toast.LENGTH_SHORT).show()
                    }else{
                        if (passString!=cPassString){
                            Toast.makeText(this@ResetPasswordActivity,"Confirm Password must be same",Toast.LENGTH_SHORT).show()
                        }else{
                            // "changepass" carries the confirmation field, which equals the
                            // password by this point. "email" takes the username extra.
                            val paramMap= HashMap<String,String>()
                            paramMap["otp"] = otpString
                            paramMap["password"] = passString
                            paramMap["changepass"] = cPassString
                            paramMap["email"] = username!!
                            paramMap["institute_id"] = "2"
                            resetPassword(paramMap)
                        }
                    }
                }

            }
        })

        findViewById<AppCompatButton>(R.id.back_button).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }


    // At least 8 characters with an upper-case letter, a lower-case letter and a digit
    private fun validate(password: String): Boolean {

        // hasUpper is true when lowercasing changes the string, meaning at least one character has
        // a lowercase form; hasLower mirrors this with uppercasing. Both use the default locale.
        var hasUpper: Boolean = !(password.toLowerCase() == password);
        var hasLower= (password != password.toUpperCase());
        // find succeeds if a digit appears anywhere; the case flag has no effect on digits.
        var hasDigit = Pattern.compile(".*\\d+.*", Pattern.CASE_INSENSITIVE).matcher(password).find();
        // "Passw0rd" has 8 characters, P upper, "assw" lower and 0 as a digit, so it passes;
        // "passw0rd" fails on hasUpper.
        return (password.length >= 8 && (hasUpper && hasLower && hasDigit));
    }


    private fun resetPassword(map: HashMap<String,String>) {
        dialog.show(supportFragmentManager, "loading_dialog")
        CoroutineScope(Dispatchers.IO).launch {
            // The whole body runs on the main thread, so the dialog, toasts and startActivity all
            // touch the UI from that thread.
            withContext(Dispatchers.Main) {
                try {
                    val apis = NetworkClient.create(this@ResetPasswordActivity)
                    val response = apis.resetPassword(map)
                    if(response.isSuccessful) {
                        // A successful HTTP response is still checked for the body's status flag
                        // before treating the reset as done.
                        response.body()!!.apply {
                            if (status) {
                                val intent = Intent(this@ResetPasswordActivity, LoginActivity::class.java)
                                // CLEAR_TASK together with NEW_TASK empties the back stack, so the
                                // login screen becomes the only activity, with the EXIT extra set.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.putExtra("EXIT", true)
                                startActivity(intent)
                                finish()

                            } else {
                                dialog.dismiss()
                                Toast.makeText(this@ResetPasswordActivity,message,Toast.LENGTH_SHORT).show()
                            }
                        }
                    } else {
                        dialog.dismiss()
                        Toast.makeText(this@ResetPasswordActivity,"Response was not successful",Toast.LENGTH_SHORT).show()
                    }
                } catch (httpException: HttpException) {
                    // The specific exceptions are caught before the general Exception; each shows
                    // its own message.
                    Toast.makeText(this@ResetPasswordActivity, httpException.message, Toast.LENGTH_SHORT).show()
                } catch (nce: NoConnectivityException) {
                    Toast.makeText(this@ResetPasswordActivity, nce.message, Toast.LENGTH_SHORT).show()
                } catch (exception: Exception) {
                    Toast.makeText(this@ResetPasswordActivity, exception.message, Toast.LENGTH_SHORT).show()
                }
                finally {
                    // Runs on every path, including success and any caught exception, so the
                    // loading dialog never stays up after the request ends.
                    dialog.dismiss()
                }
            }
        }
    }

    override fun onDestroy() {
        // The password hint may still be up when the screen closes.
        popupWindow.dismiss()
        super.onDestroy()
    }
}
