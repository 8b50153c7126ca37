package com.quabera.godgreece

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.quabera.godgreece.push.showRandomPush

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        showRandomPush(context)
    }
}
