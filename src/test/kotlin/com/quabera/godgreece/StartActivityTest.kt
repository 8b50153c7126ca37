package com.quabera.godgreece

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ProgressBar
import com.appsflyer.AppsFlyerLib
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Starts the app as the phone does and runs its main looper past the 2 s timer. */
fun startApp(intent: Intent? = null): StartActivity {
    val activity = Robolectric.buildActivity(StartActivity::class.java, intent).setup().get()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    return activity
}

fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences(PREF, Context.MODE_PRIVATE)

fun landing() = "https://redirect.example/landing?sub_id_10=" +
        AppsFlyerLib.getInstance().getAppsFlyerUID(RuntimeEnvironment.getApplication())

fun StartActivity.webView(): WebView = findViewById(R.id.visualizer)

fun StartActivity.loadedUrl(): String? = shadowOf(webView()).lastLoadedUrl

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {
    @After
    fun clearProperties() {
        listOf("remoteconfig.user_country", "appsflyer.conversion", "facebook.applink").forEach { System.clearProperty(it) }
    }

    private fun assertGalleryOpens(): StartActivity {
        val activity = startApp()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, started.component!!.className)
        return activity
    }

    @Test
    fun offlineOpensGallery() {
        System.setProperty("remoteconfig.user_country", "true")
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)
        shadowOf(connectivity as ConnectivityManager).setActiveNetworkInfo(null)
        val activity = assertGalleryOpens()
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun flagOffOrAbsentOpensGallery() {
        assertGalleryOpens()
        System.setProperty("remoteconfig.user_country", "false")
        assertGalleryOpens()
    }

    @Test
    fun savedFacebookDataOpensPage() {
        System.setProperty("remoteconfig.user_country", "true")
        prefs().edit().putString(FACEBOOK_DATA_KEY, "fb=1").commit()
        val activity = startApp()

        val url = landing() + "&fb=1"
        assertEquals(url, activity.loadedUrl())
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progressloader).visibility)
        assertTrue(activity.webView().settings.javaScriptEnabled)
        assertTrue(activity.webView().settings.domStorageEnabled)
        val alarms = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm())
        val event = ShadowLog.getLogsForTag("FirebaseAnalytics").single().msg
        assertTrue(event, event.startsWith("open_app ") && "final_url=$url" in event && "first_open=true" in event)
    }

    @Test
    fun savedAppsFlyerDataIsAppendedAsItIs() {
        System.setProperty("remoteconfig.user_country", "true")
        prefs().edit().putString(APPSFLYER_DATA_KEY, "&sub_id_3=Organic").commit()
        assertEquals(landing() + "&sub_id_3=Organic", startApp().loadedUrl())
    }

    @Test
    fun firstOpenIsTrueOnlyOnTheFirstStart() {
        System.setProperty("remoteconfig.user_country", "true")
        prefs().edit().putString(FACEBOOK_DATA_KEY, "fb=1").commit()
        startApp()
        startApp()
        val events = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
        assertTrue(events[0], "first_open=true" in events[0])
        assertTrue(events[1], "first_open=false" in events[1])
    }

    @Test
    fun deferredAppLinkOrLaunchDataIsSavedAndAppended() {
        System.setProperty("remoteconfig.user_country", "true")
        System.setProperty("facebook.applink", "godgreece://open?campaign=spring&ad=7")
        assertEquals(landing() + "&campaign=spring&ad=7", startApp().loadedUrl())
        assertEquals("campaign=spring&ad=7", prefs().getString(FACEBOOK_DATA_KEY, null))

        System.clearProperty("facebook.applink")
        prefs().edit().clear().commit()
        val launch = Intent(Intent.ACTION_VIEW, Uri.parse("godgreece://open?campaign=summer"))
        assertEquals(landing() + "&campaign=summer", startApp(launch).loadedUrl())
        assertEquals("campaign=summer", prefs().getString(FACEBOOK_DATA_KEY, null))
    }

    @Test
    fun appsFlyerConversionIsSavedAndAppended() {
        System.setProperty("remoteconfig.user_country", "true")
        System.setProperty("appsflyer.conversion", "af_status=Non-organic&media_source=ads&campaign=c1&af_prt=p1")
        val subs = "&sub_id_4=ads&sub_id_5=c1&sub_id_6=p1"
        assertEquals(landing() + subs, startApp().loadedUrl())
        assertEquals(subs, prefs().getString(APPSFLYER_DATA_KEY, null))

        prefs().edit().clear().commit()
        System.setProperty("appsflyer.conversion", "af_status=Non-organic&campaign=c2")
        assertEquals(landing() + "&sub_id_5=c2", startApp().loadedUrl())

        prefs().edit().clear().commit()
        System.setProperty("appsflyer.conversion", "af_status=Organic")
        assertEquals(landing() + "&sub_id_3=Organic", startApp().loadedUrl())
        assertEquals("&sub_id_3=Organic", prefs().getString(APPSFLYER_DATA_KEY, null))
    }

    @Test
    fun nonOrganicWithoutFieldsOrFailureLoadsThePageAsItIs() {
        System.setProperty("remoteconfig.user_country", "true")
        System.setProperty("appsflyer.conversion", "af_status=Non-organic")
        assertEquals(landing(), startApp().loadedUrl())
        assertNull(prefs().getString(APPSFLYER_DATA_KEY, null))

        System.clearProperty("appsflyer.conversion")
        assertEquals(landing(), startApp().loadedUrl())
    }

    @Test
    fun fileChooserAsksPermissionThenPicksImage() {
        System.setProperty("remoteconfig.user_country", "true")
        val activity = startApp()
        val answers = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { answers.add(it) }
        val chromeClient = shadowOf(activity.webView()).webChromeClient
        fun answerPermissionDialog(result: Int) = shadowOf(activity).receiveResult(
                shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result)))

        chromeClient.onShowFileChooser(activity.webView(), callback, null)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(88, request.requestCode)
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions.single())
        answerPermissionDialog(PackageManager.PERMISSION_DENIED)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertNull(answers.single())

        chromeClient.onShowFileChooser(activity.webView(), callback, null)
        answerPermissionDialog(PackageManager.PERMISSION_GRANTED)
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(88, chooser.requestCode)
        val pick = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals("image/*", pick.type)

        val image = Uri.parse("content://media/external/images/media/5")
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(image))
        assertEquals(image, answers[1]!!.single())

        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        chromeClient.onShowFileChooser(activity.webView(), callback, null)
        val cancelled = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        assertEquals(3, answers.size)
        assertNull(answers[2])
    }

    @Test
    fun backKeyGoesBackInThePageElseFinishes() {
        System.setProperty("remoteconfig.user_country", "true")
        val activity = startApp()
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        shadowOf(activity.webView()).setCanGoBack(true)
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals(1, shadowOf(activity.webView()).goBackInvocations)
        assertFalse(activity.isFinishing)

        shadowOf(activity.webView()).setCanGoBack(false)
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertTrue(activity.isFinishing)
    }
}
