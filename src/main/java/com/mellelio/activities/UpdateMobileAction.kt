/*
 * Sends a profile update that changes only the alternate number and, when the server accepts it,
 * shows the result on screen and stores it in the session. perform switches to the main dispatcher
 * and builds the form fields. It awaits updateProfile, then reads and replaces the activity's
 * student. Every outcome, including each caught failure, ends by dismissing the activity's loading
 * dialog.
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

class UpdateMobileAction(private val activity: ViewProfileActivity, private val mobile : String) {
    suspend fun perform() = withContext(Dispatchers.Main){
        try {
            // Every call sends all five fields, and the unchanged ones are copied from
            // activity.student, so the request carries the current values alongside the new
            // number.
            val initMap :HashMap<String,RequestBody> = hashMapOf()
            val token = SessionManagement.getToken(activity)
            initMap.put("first_name", JavaUtils.toRequestBody(activity.student.first_name))
            initMap.put("last_name", JavaUtils.toRequestBody(activity.student.last_name))
            initMap.put("email", JavaUtils.toRequestBody(activity.student.email))
            initMap.put("address", JavaUtils.toRequestBody(activity.student.address))
            initMap.put("alternate_number", JavaUtils.toRequestBody(mobile))
            val retro = NetworkClient.create(activity)
            val resp = retro.updateProfile(token,initMap)
            if (resp.isSuccessful){
                // A successful HTTP reply can still carry status false, in which case nothing is
                // updated and no toast is shown.
                if (resp.body()!!.status){
                    Toast.makeText(activity,"Profile Updated",Toast.LENGTH_SHORT).show()
                    // The student returned by the server replaces the local copy, so later update
                    // actions build their requests from these values.
                    activity.student = resp.body()!!.data
                    activity.findViewById<TextView>(R.id.alt_mobile).text = activity.student.alternate_number
                    // Saving here keeps the stored login data matching what the screen now shows.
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
            // Any other failure ends here with the generic message, including a null body reaching
            // the non-null assertions above.
            ex.printStackTrace()
            Toast.makeText(activity,"OOPS!! Something went wrong",Toast.LENGTH_SHORT).show()
        }
        finally {
            // Runs on every outcome, including a false status, which shows no toast.
            activity.loadingDialog.dismiss()
        }
    }
}
