/*
 * Lets a user start a password reset by entering an email. The next button checks the field,
 * builds a request map and passes it to resetPassword. resetPassword shows a blocking loading
 * dialog and calls the reset-start endpoint. It then either opens ResetPasswordActivity with the
 * email or shows the server's message. The click handler and the request share one dialog, and the
 * finally block dismisses it whatever the outcome.
 */
package com.mellelio.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import com.mellelio.R
import com.mellelio.dialog.LoadingDialog
import com.mellelio.response.ResetPasswordStart
import com.mellelio.retrofit.APIs
import com.mellelio.retrofit.NetworkClient
import com.mellelio.retrofit.NoConnectivityException
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response

class ResetPasswordStartActivity : BaseActivity() {

    /**
     * Created on first access and reused for every request, so each show and dismiss acts on the
     * same dialog instance.
     */
    internal val dialog : LoadingDialog by lazy { LoadingDialog() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_reset_password_start)

        // Keeps the user from closing the dialog by pressing back or tapping outside while a
        // request is running.
        dialog.isCancelable = false

        findViewById<AppCompatButton>(R.id.next_button).setOnClickListener(View.OnClickListener {

            val etUsername : TextInputEditText = findViewById<TextInputEditText>(R.id.email_input)
            val username : String  = etUsername.text.toString()

            // Only an empty field is rejected here; whitespace or malformed addresses are sent to
            // the server unchanged.
            if(TextUtils.isEmpty(username)) {
                Toast.makeText(this,"email can not be empty",Toast.LENGTH_SHORT).show()
            } else {
                // Request body sent to the endpoint; institute_id carries the same fixed value on
                // every request.
                val map : HashMap<String,String> = HashMap()
                map["email"]=username
                map["institute_id"]="2"

                resetPassword(map)
            }

        })

        findViewById<AppCompatButton>(R.id.back_button).setOnClickListener(View.OnClickListener {
            onBackPressed()
        })
    }

    private fun resetPassword(map : HashMap<String,String>) {

        dialog.show(supportFragmentManager,"loading_dialog")

        // The launched block switches straight to Main, so the request call, the dialog and the
        // toasts all run on the UI thread; this scope is not tied to the activity's lifecycle.
        CoroutineScope(Dispatchers.IO).launch {

            // Switch to the Main dispatcher
            withContext(Dispatchers.Main) {

                try {
                    val service : APIs = NetworkClient.create(this@ResetPasswordStartActivity)

                    val response : Response<ResetPasswordStart> =
                        service.resetPasswordStart(map)
                    // With a Response return type, a non-2xx status is reported through
                    // isSuccessful and lands in the else branch, not in the catch blocks.
                    if (response.isSuccessful) {
                        // Handle the successful response
                        val responseBody : ResetPasswordStart = response.body()!!

                        // A 2xx reply can still report failure through status, and then its
                        // message is shown instead of moving on.
                        if(responseBody.status) {
                            val intent : Intent = Intent(this@ResetPasswordStartActivity, ResetPasswordActivity::class.java)
                            // Passes the same email under the key username, so the next screen
                            // knows which account is being reset.
                            intent.putExtra("username",map["email"])
                            startActivity(intent)
                        } else {

                            dialog.dismiss()
                            Toast.makeText(this@ResetPasswordStartActivity,responseBody.message,Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // Handle the unsuccessful response

                        dialog.dismiss()
                        Toast.makeText(this@ResetPasswordStartActivity,"Response was not successful",Toast.LENGTH_SHORT).show()
                    }

                } catch (httpException : HttpException) {
                    // Handle the exception
                    Toast.makeText(this@ResetPasswordStartActivity,httpException.message,Toast.LENGTH_SHORT).show()
                } catch (networkException : NoConnectivityException) {

                    Toast.makeText(this@ResetPasswordStartActivity,networkException.message,Toast.LENGTH_SHORT).show()
                } catch (exception : Exception) {

                    // Also catches the exception thrown when the body is null at the non-null
                    // assertion above, along with any other failure, and shows its message.
                    Toast.makeText(this@ResetPasswordStartActivity,exception.message,Toast.LENGTH_SHORT).show()
                } finally {

                    // Runs on every path, including success, so the dialog is dismissed after the
                    // next screen has been started.
                    dialog.dismiss()
                }
            }
        }
    }

}
