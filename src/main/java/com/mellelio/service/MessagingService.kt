/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed device token is uploaded only while a
 * session token is stored, and each non-empty data message is shown as a local notification. The
 * upload's Authorization header comes from the stored session token, so it needs a prior login.
 */
package com.mellelio.service

import android.util.Log

import com.mellelio.notifications.Notifications
import com.mellelio.retrofit.NetworkClient
import com.mellelio.utils.SessionManagement
import com.mellelio.utils.Utils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // "default" means no session token has been saved yet
        val sessionToken = SessionManagement.getToken(this)
        if (sessionToken != "default")
            updateToken(token)
    }

    /**
     * Sends the token under the key deviceToken from a new coroutine that runs the call on the
     * main dispatcher, and any exception is only logged.
     */
    private fun updateToken(token: String) {
        val service = NetworkClient.create(this)
        val headers = Utils.getHeaders(this)

        val params = HashMap<String, String>()
        params["deviceToken"] = token

        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                try {
                    service.updateDeviceToken(headers, params)
                } catch (e: Exception) {
                    Log.d("MYT", "SOME ERROR in message service")
                }
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val data = remoteMessage.data
        if (!data.isNullOrEmpty()) {
            // Both title and body keys must be present, because the non-null assertions throw
            // otherwise.
            val title = data["title"]!!
            val body = data["body"]!!

            Notifications.notifyMessage(this, title, body)
        }
    }
}
