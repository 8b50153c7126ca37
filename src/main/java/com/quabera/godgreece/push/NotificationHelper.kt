/*
 * Posts a notification with a randomly chosen title and body, and arms a daily alarm that
 * broadcasts to AlarmReceiver at 19:00. Tapping the notification opens StartActivity above its
 * parent back stack. On Android O or later the channel the builder names is registered before
 * notifying.
 */
package com.quabera.godgreece.push

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder

import com.quabera.godgreece.AlarmReceiver
import com.quabera.godgreece.R
import com.quabera.godgreece.StartActivity

import java.util.Calendar

fun showRandomPush(context: Context) {
    val notificationIntent = Intent(context, StartActivity::class.java)
    val stackBuilder = TaskStackBuilder.create(context).run {
        addParentStack(StartActivity::class.java)
        addNextIntent(notificationIntent)
    }
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and refreshes
    // its extras.
    val resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
    val builder = NotificationCompat.Builder(context, "godgreeceId")

    val currentData = PushDataHelper.getPushData()

    val notification = builder.setContentTitle(currentData.title)
        .setContentText(currentData.body)
        .setContentTitle(currentData.title)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentIntent(resultPendingIntent)
        .build()
    val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Channels exist only from API 26, and recreating an existing channel leaves it unchanged, so
    // repeating this on each call is allowed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channel = NotificationChannel("godgreeceId", "GodGreece channel", NotificationManager.IMPORTANCE_DEFAULT)
        channel.description = "This is GodGreece Channel"
        notificationManager.createNotificationChannel(channel)
    }
    // A fixed id means each new push replaces the previous one instead of stacking.
    val mNotificationId = 123
    notificationManager.notify(mNotificationId, notification)
}

fun schedulePushNotification(context: Context){
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val intent = Intent(context, AlarmReceiver::class.java)

    val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)
    val start = Calendar.getInstance().run {
        timeInMillis = System.currentTimeMillis()
        set(Calendar.HOUR_OF_DAY, 19)
        set(Calendar.MINUTE, 0)
        // Targets today at 19:00 unless that time has passed: at 20:30 it moves to tomorrow at
        // 19:00, while at 18:00 it stays today.
        if (timeInMillis <= System.currentTimeMillis()) add(Calendar.DAY_OF_MONTH, 1)
        this
    }

    // An alarm for a matching PendingIntent replaces the earlier one, so calling this again does
    // not add a second alarm.
    alarmManager?.setRepeating(
        AlarmManager.RTC_WAKEUP,
        start.timeInMillis,
        AlarmManager.INTERVAL_DAY,
        pendingIntent
    )
}
