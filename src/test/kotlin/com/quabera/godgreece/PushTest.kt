package com.quabera.godgreece

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.google.gson.Gson
import com.quabera.godgreece.push.PushData
import com.quabera.godgreece.push.pushData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @After
    fun clearFlag() {
        System.clearProperty("remoteconfig.user_country")
    }

    @Test
    fun dailyAlarmPostsOneOfTheBundledMessages() {
        System.setProperty("remoteconfig.user_country", "true")
        prefs().edit().putString(FACEBOOK_DATA_KEY, "fb=1").commit()
        val activity = startApp()

        val alarms = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        val start = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(19, start.get(Calendar.HOUR_OF_DAY))
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis())

        alarms.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        val notifications = shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val push = notifications.getNotification(123)
        assertEquals("godgreeceId", push.channelId)
        val messages = Gson().fromJson(pushData, PushData::class.java).items
        assertTrue(messages.any {
            it.title == shadowOf(push).contentTitle && it.body == shadowOf(push).contentText
        })
        val open = shadowOf(push.contentIntent).savedIntent
        assertEquals(StartActivity::class.java.name, open.component!!.className)
    }
}
