/*
 * Sends a profile update that replaces the first and last name, copying email, address and
 * alternate number from the activity's current student. perform runs on the main dispatcher and
 * awaits updateProfile. On an accepted reply it swaps in the returned student, refreshes both name
 * views and saves the session. The error handling and the final dialog dismissal follow the same
 * pattern as the alternate-number update.
 */
package com.mellelio.activities

import android.widget.TextView
import android.widget.Toast
import com.mellelio.R
import com.mellelio.retrofit.NetworkClient
import com.mellelio.retrofit.NoConnectivityException
import com.mellelio.utils.SessionManagement
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import retrofit2.HttpException

class UpdateNameAction(private val activity: ViewProfileActivity, private val firstName: String,private val lastName:String) {
    suspend fun perform() = withContext(Dispatchers.Main){
        try {
            val initMap :HashMap<String,RequestBody> = hashMapOf()
            val token = SessionManagement.getToken(activity)
            // Only the two names come from the constructor, and the three remaining fields repeat
            // the stored values so the request carries them unchanged.
            initMap.put("first_name", JavaUtils.toRequestBody(firstName))
            initMap.put("last_name", JavaUtils.toRequestBody(lastName))
            initMap.put("email", JavaUtils.toRequestBody(activity.student.email))
            initMap.put("address", JavaUtils.toRequestBody(activity.student.address))
            initMap.put("alternate_number", JavaUtils.toRequestBody(activity.student.alternate_number))
            val retro = NetworkClient.create(activity)
            val resp = retro.updateProfile(token,initMap)
            if (resp.isSuccessful){
                if (resp.body()!!.status){
                    Toast.makeText(activity,"Profile Updated",Toast.LENGTH_SHORT).show()
                    // Views are filled from the server's returned student, not from the
                    // constructor arguments, so they show whatever the server accepted.
                    activity.student = resp.body()!!.data
                    // Both name views get first and last joined by one space; for example, first
                    // "Ana" and last "Ruiz" display as "Ana Ruiz".
                    activity.findViewById<TextView>(R.id.full_name).text = activity.student.first_name + " " + activity.student.last_name
                    activity.findViewById<TextView>(R.id.title_name).text = activity.student.first_name + " " + activity.student.last_name
                    SessionManagement.saveLoginData(activity,activity.student)
                }
            } else Toast.makeText(activity,"OOPS!! Something went wrong",Toast.LENGTH_SHORT).show()
        }catch (ex:HttpException){
            Toast.makeText(activity,ex.message,Toast.LENGTH_SHORT).show()
        }
        catch (ex: NoConnectivityException) {
            Toast.makeText(activity, ex.message, Toast.LENGTH_SHORT).show()
        }

        catch (ex:Exception){
            // Falls through to here for unexpected errors, such as a missing body on a successful
            // response.
            ex.printStackTrace()
            Toast.makeText(activity,"OOPS!! Something went wrong",Toast.LENGTH_SHORT).show()
        }
        finally {
            // This runs even when status is false, so the dialog closes although no message is
            // shown.
            activity.loadingDialog.dismiss()
        }

    }
}
