package com.mellelio.notifications

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.mellelio.Equation
import com.mellelio.R
import com.mellelio.activities.SplashActivity

/**
 * Each call posts a separate notification whose tap restarts the app at SplashActivity.
 */
object Notifications { // Triggers the notification

    // Simple message notification
    fun notifyMessage(context: Context, notificationTitle: String, notificationSubtitle: String) {

        // we give a different id to each
        // notification to show them simultaneously
        val notificationId = System.currentTimeMillis().toInt()
        // get the color for the notificaion color
        val color = ContextCompat.getColor(context, R.color.colorPrimaryDark)
        val mainIntent = Intent(context, SplashActivity::class.java)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // CLEAR_TASK works only together with NEW_TASK; together they wipe the existing task, so
        // the splash starts at its root.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mainIntent.putExtra("EXIT", true)
        // Each notification's id is its request code, so each gets its own pending intent, which
        // FLAG_ONE_SHOT lets fire only once.
        val mainPendingIntent = PendingIntent.getActivity(context, notificationId, mainIntent, PendingIntent.FLAG_ONE_SHOT)
        // On Android 8 and later this channel id must already exist, or nothing is shown.
        val notification = NotificationCompat.Builder(context, Equation.basicNotification)
            .setSmallIcon(R.drawable.ic_notifcation_logo)
            .setContentTitle(notificationTitle)
            .setContentText(notificationSubtitle)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentIntent(mainPendingIntent)
            .setAutoCancel(true) // makes auto cancel of notification
            .setColor(color) // it is for background color for icon
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.app_icon_large)) // it is a large icon that appears on the left of the notification
            .build()

        // gets an instance of the NotificationManager service//
        val notificationManager =
            NotificationManagerCompat.from(context)

        // issues the notification
        notificationManager.notify(notificationId, notification)
    }
}
