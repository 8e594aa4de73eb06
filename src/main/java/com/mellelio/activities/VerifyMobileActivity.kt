/*
 * Takes a one-time code for a student whose institute record the caller passes in, and sends it
 * with that student's id to the server. On a positive status it opens account setup with the
 * returned data. onCreate reads the record, fills the header and wires the next button. The button
 * builds the request map and passes it to verifyUser, which shows the loading dialog, makes the
 * call and closes the dialog in its finally block on every path.
 */
package com.mellelio.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton

import com.mellelio.R
import com.mellelio.activities.login.AccountSetupActivity
import com.mellelio.dialog.LoadingDialog
import com.mellelio.glide.GlideApp
import com.mellelio.response.LoginStart
import com.mellelio.retrofit.NetworkClient
import com.mellelio.retrofit.NoConnectivityException
import com.google.android.material.textfield.TextInputEditText

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.HttpException

class VerifyMobileActivity : BaseActivity() {
    private lateinit var institute: LoginStart.Data
    private lateinit var studentId: String
    /**
     * This one dialog is shared: onCreate makes it non-cancelable and verifyUser shows and
     * dismisses it.
     */
    val dialog: LoadingDialog by lazy { LoadingDialog() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_mobile)
        // The user cannot close the loading dialog while a request runs, so it stays up until
        // verifyUser's finally block.
        dialog.isCancelable = false
        // The caller must put a LoginStart.Data under "data"; this throws if the extra is absent,
        // so this screen cannot open without it.
        institute = intent.getParcelableExtra<LoginStart.Data>("data")!!
        studentId = institute.student_id
        findViewById<TextView>(R.id.institute_name).text = institute.institute_name
        GlideApp.with(this).asBitmap().load(institute.institute_logo)
            .into(findViewById<ImageView>(R.id.institute_logo))
        findViewById<AppCompatButton>(R.id.next_button).setOnClickListener {
            val otp = findViewById<TextInputEditText>(R.id.otp_input).text.toString()
            // Only an empty field is refused; any non-empty text is sent as it is, whatever its
            // length or content.
            if (TextUtils.isEmpty(otp)) {
                Toast.makeText(this@VerifyMobileActivity, "Enter valid OTP", Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }
            // These two keys form the body that verifyUser passes unchanged to verifyOTP.
            val hashMap = HashMap<String, String>()
            hashMap["otp"] = otp
            hashMap["student_id"] = studentId
            verifyUser(hashMap)
        }
    }

    private fun verifyUser(map: HashMap<String, String>) {
        dialog.show(supportFragmentManager, "loading_dialog")
        CoroutineScope(Dispatchers.IO).launch {
            // The work moves straight to the main thread, so the toasts, dialog calls and
            // startActivity all run there.
            withContext(Dispatchers.Main) {
                try {
                    val service = NetworkClient.create(this@VerifyMobileActivity)
                    val response = service.verifyOTP(map)
                    if (response.isSuccessful) {
                        // If the body is null, `!!` throws, and the general catch below shows that
                        // exception's message.
                        if (response.body()!!.status) {
                            val data = response.body()!!.data
                            Toast.makeText(this@VerifyMobileActivity, "Setup Your Account", Toast.LENGTH_SHORT).show()
                            val intent = Intent(
                                this@VerifyMobileActivity,
                                AccountSetupActivity::class.java
                            )
                            intent.putExtra("data", data)
                            this@VerifyMobileActivity.startActivity(intent)
                            // Closing this screen means Back does not return to it; the finally
                            // block still dismisses the dialog.
                            finish()
                        } else {
                            dialog.dismiss()
                            Toast.makeText(this@VerifyMobileActivity, response.body()!!.message, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        dialog.dismiss()
                        Toast.makeText(this@VerifyMobileActivity, "Response was not successful", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: HttpException) {
                    Toast.makeText(this@VerifyMobileActivity, e.message, Toast.LENGTH_SHORT).show()
                } catch (e: NoConnectivityException) {
                    Toast.makeText(this@VerifyMobileActivity, e.message, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Toast.makeText(this@VerifyMobileActivity, e.message, Toast.LENGTH_SHORT).show()
                } finally {
                    dialog.dismiss()
                }
            }
        }
    }
}
