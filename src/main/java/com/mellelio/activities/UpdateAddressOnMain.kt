/*
 * Sends a profile update that changes only the address. On success it refreshes the student, the
 * shown address and the saved login data. The loading dialog is dismissed in every outcome.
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

suspend fun ViewProfileActivity.updateAddressOnMain(address: String) {
    // The body runs on the main dispatcher, request included, so the Toast and view updates happen
    // on the UI thread.
    withContext(Dispatchers.Main) {
        try {
            val map = HashMap<String, RequestBody>()
            val token = SessionManagement.getToken(this@updateAddressOnMain)
            // The other fields are resent from the current student so the update keeps them
            // unchanged; only address takes the new value.
            map["first_name"] = JavaUtils.toRequestBody(student.first_name)
            map["last_name"] = JavaUtils.toRequestBody(student.last_name)
            map["email"] = JavaUtils.toRequestBody(student.email)
            map["address"] = JavaUtils.toRequestBody(address)
            map["alternate_number"] = JavaUtils.toRequestBody(student.alternate_number)
            val response = NetworkClient.create(this@updateAddressOnMain).updateProfile(token, map)
            if (response.isSuccessful) {
                // A successful reply with status false shows nothing, and a null body makes !!
                // throw into the generic catch below.
                if (response.body()!!.status) {
                    Toast.makeText(this@updateAddressOnMain, "Profile Updated", Toast.LENGTH_SHORT).show()
                    // The server's copy replaces the student, and the view and saved data are
                    // filled from it, not from the typed address.
                    student = response.body()!!.data
                    val addressText = findViewById<TextView>(R.id.address_text)
                    addressText.text = student.address
                    SessionManagement.saveLoginData(this@updateAddressOnMain, student)
                }
            } else Toast.makeText(this@updateAddressOnMain, "OOPS!! Something went wrong", Toast.LENGTH_SHORT).show()
        } catch (httpException: HttpException) {
            Toast.makeText(this@updateAddressOnMain, httpException.message, Toast.LENGTH_SHORT).show()
        } catch (connectivityException: NoConnectivityException) {
            Toast.makeText(this@updateAddressOnMain, connectivityException.message, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this@updateAddressOnMain, "OOPS!! Something went wrong", Toast.LENGTH_SHORT).show()
        } finally {
            loadingDialog.dismiss()
        }
    }
}
