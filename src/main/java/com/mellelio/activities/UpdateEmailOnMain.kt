/*
 * Sends a profile update that changes only the email. On success it replaces the student with the
 * server's copy, shows its email and saves it as login data. Each path, including every caught
 * exception, ends by dismissing the loading dialog.
 */
package com.mellelio.activities

import android.widget.TextView
import android.widget.Toast
import com.mellelio.R
import com.mellelio.retrofit.NetworkClient
import com.mellelio.retrofit.NoConnectivityException
import com.mellelio.utils.SessionManagement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import retrofit2.HttpException

suspend fun ViewProfileActivity.updateEmailOnMain(email: String) {
    withContext(Dispatchers.Main) {
        try {
            val map = HashMap<String, RequestBody>()
            val token = SessionManagement.getToken(this@updateEmailOnMain)
            // Name, address and alternate number come from the current student, so only the email
            // changes on the server.
            map["first_name"] = JavaUtils.toRequestBody(student.first_name)
            map["last_name"] = JavaUtils.toRequestBody(student.last_name)
            map["email"] = JavaUtils.toRequestBody(email)
            map["address"] = JavaUtils.toRequestBody(student.address)
            map["alternate_number"] = JavaUtils.toRequestBody(student.alternate_number)
            val response = NetworkClient.create(this@updateEmailOnMain).updateProfile(token, map)
            if (response.isSuccessful) {
                // HTTP success alone is not enough; the body's status must be true. If it is
                // false, no message is shown.
                if (response.body()!!.status) {
                    Toast.makeText(this@updateEmailOnMain, "Profile Updated", Toast.LENGTH_SHORT).show()
                    // The email shown is read back from the returned student, so it reflects what
                    // the server stored.
                    student = response.body()!!.data
                    val emailText = findViewById<TextView>(R.id.email_text)
                    emailText.text = student.email
                    SessionManagement.saveLoginData(this@updateEmailOnMain, student)
                }
            } else Toast.makeText(this@updateEmailOnMain, "OOPS!! Something went wrong", Toast.LENGTH_SHORT).show()
        } catch (httpException: HttpException) {
            Toast.makeText(this@updateEmailOnMain, httpException.message, Toast.LENGTH_SHORT).show()
        } catch (connectivityException: NoConnectivityException) {
            Toast.makeText(this@updateEmailOnMain, connectivityException.message, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this@updateEmailOnMain, "OOPS!! Something went wrong", Toast.LENGTH_SHORT).show()
        } finally {
            loadingDialog.dismiss()
        }
    }
}
