/*
 * Application class that runs once per process start: it initializes Firebase and then, on Android
 * O and later, registers a high-importance notification channel. The id, name and description of
 * that channel all come from the single constant in the companion object.
 */
package com.mellelio

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Color
import android.os.Build

import com.google.firebase.FirebaseApp

class Equation : Application() {

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        createNotificationChannels()
    }

    private fun createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(
                NotificationManager::class.java
            )!!
            // Creation is skipped when a channel with this id already exists, so later launches
            // leave that channel's settings untouched.
            if (notificationManager.getNotificationChannel(basicNotification) == null) {
                val channel = NotificationChannel(
                    basicNotification,
                    basicNotification,
                    NotificationManager.IMPORTANCE_HIGH
                )
                channel.description = basicNotification
                channel.enableVibration(true)
                channel.enableLights(true)
                channel.lightColor = Color.RED
                channel.setShowBadge(true)
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    companion object {
        /**
         * Used as channel id, visible name and description; changing it registers a separate
         * channel instead of renaming the existing one.
         */
        const val basicNotification = "General Notifications"
    }
}
