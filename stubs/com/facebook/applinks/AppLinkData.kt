// Stand-in for Facebook's app links (an ad service, not rebuilt):
// the deferred app link is the system property facebook.applink, a URI.
package com.facebook.applinks

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper

class AppLinkData private constructor(val targetUri: Uri?) {
    interface CompletionHandler {
        fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?)
    }

    companion object {
        @JvmStatic
        fun fetchDeferredAppLinkData(context: Context, completionHandler: CompletionHandler) {
            val link = System.getProperty("facebook.applink")
            Handler(Looper.getMainLooper()).post {
                completionHandler.onDeferredAppLinkDataFetched(link?.let { AppLinkData(Uri.parse(it)) })
            }
        }

        @JvmStatic
        fun createFromActivity(activity: Activity): AppLinkData? = activity.intent?.data?.let { AppLinkData(it) }
    }
}
