// Stand-in for AppsFlyer's install attribution (an ad service, not rebuilt):
// the conversion data is the system property appsflyer.conversion, written key=value&key=value.
package com.appsflyer

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

class AppsFlyerLib private constructor() {
    private var listener: AppsFlyerConversionListener? = null

    fun registerConversionListener(context: Context, listener: AppsFlyerConversionListener) {
        this.listener = listener
    }

    fun unregisterConversionListener() {
        listener = null
    }

    fun sendDeepLinkData(activity: Activity) {}

    fun startTracking(application: Application, devKey: String) {
        val target = listener ?: return
        val conversion = System.getProperty("appsflyer.conversion")
        Handler(Looper.getMainLooper()).post {
            if (conversion == null) target.onInstallConversionFailure("no conversion data")
            else target.onInstallConversionDataLoaded(conversion.split('&')
                .associate { it.substringBefore('=') to it.substringAfter('=') }.toMutableMap())
        }
    }

    fun getAppsFlyerUID(context: Context): String {
        val prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE)
        return prefs.getString("uid", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("uid", it).apply() }
    }

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance() = instance
    }
}
