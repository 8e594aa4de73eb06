/*
 * Sends the image at filePath, together with five of the student's text fields, as one profile
 * update, then reports the result with a toast. Everything runs on the main dispatcher. It reads
 * the session token, builds the form parts, and calls updateProfile. When the reply succeeds with
 * a true status, it replaces student and saves it as login data. The loading dialog is closed in
 * finally, whether the call succeeds, is rejected or throws.
 */
package com.mellelio.activities

import android.widget.Toast
import com.mellelio.retrofit.NetworkClient
import com.mellelio.retrofit.NoConnectivityException
import com.mellelio.utils.SessionManagement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import retrofit2.HttpException

internal suspend fun ViewProfileActivity.uploadPhoto(filePath: String) {
    // Running on Main lets the toasts, the student assignment and the dialog dismissal touch the
    // activity directly.
    withContext(Dispatchers.Main) {
        try {
            val fileParts = JavaUtils.prepareFilePart(filePath)

            val requestBodyMap: HashMap<String, RequestBody> = HashMap()
            val token = SessionManagement.getToken(this@uploadPhoto)
            // These fields are resent unchanged from the current student, so they travel alongside
            // the new photo.
            requestBodyMap["first_name"] = JavaUtils.toRequestBody(student.first_name)
            requestBodyMap["last_name"] = JavaUtils.toRequestBody(student.last_name)
            requestBodyMap["email"] = JavaUtils.toRequestBody(student.email)
            requestBodyMap["address"] = JavaUtils.toRequestBody(student.address)
            requestBodyMap["alternate_number"] = JavaUtils.toRequestBody(student.alternate_number)

            val apiClient = NetworkClient.create(this@uploadPhoto)
            val response =
                apiClient.updateProfile(token, fileParts, requestBodyMap)

            // A non-successful HTTP response shows the generic error message.
            if (response.isSuccessful) {
                // A successful HTTP reply can still report status false, which shows "No Changes"
                // and leaves student as it was.
                if (response.body()!!.status) {
                    Toast.makeText(this@uploadPhoto, "Profile Updated", Toast.LENGTH_SHORT).show()
                    // Replacing student before saving keeps the activity's copy and the stored
                    // login data the same.
                    student = response.body()!!.data
                    SessionManagement.saveLoginData(this@uploadPhoto, student)
                } else {
                    Toast.makeText(this@uploadPhoto, "No Changes", Toast.LENGTH_SHORT).show()
                }
            } else Toast.makeText(this@uploadPhoto, "OOPS!! Something went wrong", Toast.LENGTH_SHORT).show()
        } catch (exception: HttpException) {
            // HttpException and NoConnectivityException show their own message, while any other
            // exception is printed and shown as the generic error.
            Toast.makeText(this@uploadPhoto, exception.message, Toast.LENGTH_SHORT).show()
        } catch (exception: NoConnectivityException) {
            Toast.makeText(this@uploadPhoto, exception.message, Toast.LENGTH_SHORT).show()
        } catch (exception: Exception) {
            exception.printStackTrace()
            Toast.makeText(this@uploadPhoto, "OOPS!! Something went wrong", Toast.LENGTH_SHORT)
                .show()
        } finally {
            loadingDialog.dismiss()
        }
    }
}
