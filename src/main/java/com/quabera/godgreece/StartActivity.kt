package com.quabera.godgreece

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.facebook.applinks.AppLinkData
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quabera.godgreece.push.schedulePushNotification

const val APPSFLYER_DATA_KEY = "APPSFLYER_DATA_KEY"
const val APPSFLYER_SUBS_ANALYTIC_KEY = "appsflyer_subs"
const val EVENT_NAME_ANALYTIC_KEY = "open_app"
const val FACEBOOK_DATA_KEY = "FACEBOOK_DATA_KEY"
const val FACEBOOK_SUBS_ANALYTIC_KEY = "facebook_subs"
const val FINAL_URL_ANALYTIC_KEY = "final_url"
const val FIRST_OPEN_ANALYTIC_KEY = "first_open"
const val FIRST_OPEN_KEY = "FIRST_OPEN_KEY "
const val NOTIFICATIONS_SERVICE = "Notification"
const val PREF = "pref"
const val TARGET = "https://landing.example/start"
const val URLKEY = "url"

class StartActivity : AppCompatActivity() {
    val timer = object : CountDownTimer(2000, 1000) {
        override fun onFinish() {
            AppsFlyerLib.getInstance().unregisterConversionListener()
            openWebView()
        }

        override fun onTick(millisUntilFinished: Long) {

        }
    }

    private lateinit var loader: ProgressBar

    var finalUrl = ""
    private var facebookData: String = ""
    private var appsFlyerData: String = ""
    lateinit var appsFlyerListener: AppsFlyerConversionListener
    var isFirstOpen = false
    private lateinit var prefs: SharedPreferences
    private lateinit var webView: WebView
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var analyticsBundle: Bundle
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    val REQUEST_GET_SINGLE_FILE = 88

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        AppsFlyerLib.getInstance().unregisterConversionListener()
        AppsFlyerLib.getInstance().sendDeepLinkData(this)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        analyticsBundle = Bundle()

        if (isNetworkAvailable(this)) {
            loader = findViewById(R.id.progressloader)

            webView = findViewById(R.id.visualizer)

            prefs = getSharedPreferences(PREF, Context.MODE_PRIVATE)
            isFirstOpen = prefs.getBoolean(FIRST_OPEN_KEY, true)
            if (isFirstOpen) {
                prefs.edit().putBoolean(FIRST_OPEN_KEY, false).commit()
            }

            val remoteConfig = FirebaseRemoteConfig.getInstance()
            remoteConfig.fetch().addOnCompleteListener(object : OnCompleteListener<Void> {
                override fun onComplete(it: Task<Void>) {
                    remoteConfig.activateFetched()

                    if (remoteConfig.getBoolean("user_country")) {

                        facebookData = prefs.getString(FACEBOOK_DATA_KEY, "")
                        appsFlyerData = prefs.getString(APPSFLYER_DATA_KEY, "")
                        val afUid = AppsFlyerLib.getInstance().getAppsFlyerUID(this@StartActivity)
                        finalUrl = "https://redirect.example/landing?sub_id_10=" + afUid
                        if (facebookData.isNotEmpty() && appsFlyerData.isEmpty()) {
                            finalUrl += "&$facebookData"; openWebView()
                        }
                        if (appsFlyerData.isNotEmpty() && facebookData.isEmpty()) {
                            finalUrl += appsFlyerData; openWebView()
                        }
                        if (facebookData.isEmpty() && appsFlyerData.isEmpty()) {
                            retrieveFacebookData()
                        }

                    } else openGallery()
                }
            })
        } else openGallery()
    }

    @SuppressLint("ResourceType")
    private fun openGallery() {
        this.startActivity(Intent(this.applicationContext, GalleryActivity::class.java))
    }

    override fun onBackPressed() {
        return
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if ((event!!.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (::webView.isInitialized && webView.canGoBack()) {
                webView.goBack()
            } else {
                this.finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun retrieveFacebookData() {
        AppLinkData.fetchDeferredAppLinkData(this,
                object : AppLinkData.CompletionHandler {
                    override fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?) {
                        val targetUri = appLinkData?.targetUri
                        val fbData = if (targetUri != null) {
                            targetUri.encodedQuery
                        } else {
                            AppLinkData.createFromActivity(this@StartActivity)?.targetUri?.encodedQuery
                        }

                        analyticsBundle.putString(FACEBOOK_SUBS_ANALYTIC_KEY, fbData)

                        if (fbData != null) {
                            facebookData = fbData
                            prefs.edit().putString(FACEBOOK_DATA_KEY, fbData).commit()
                            finalUrl += "&$fbData"
                            openWebView()
                        } else
                            registerAppsFlyerConversionListener()
                    }
                }
        )
    }

    private fun registerAppsFlyerConversionListener() {
        AppsFlyerLib.getInstance().unregisterConversionListener()
        appsFlyerListener = object : AppsFlyerConversionListener {
            override fun onInstallConversionDataLoaded(data: MutableMap<String, String>?) {
                tryRetrieveAppsFlyerData(data)
                AppsFlyerLib.getInstance().unregisterConversionListener()
                openWebView()
            }

            override fun onAppOpenAttribution(p0: MutableMap<String, String>?) {

            }

            override fun onAttributionFailure(p0: String?) {

            }

            override fun onInstallConversionFailure(p0: String?) {
                AppsFlyerLib.getInstance().unregisterConversionListener()
                openWebView()
            }
        }

        AppsFlyerLib.getInstance().registerConversionListener(this, appsFlyerListener)
        AppsFlyerLib.getInstance().startTracking(this.application, getString(R.string.appsflyerDev))
        timer.start()
    }

    private fun tryRetrieveAppsFlyerData(data: MutableMap<String, String>?) {
        if (data != null) {
            var afData = ""
            var gclid = ""
            var medium = ""
            var campaign = ""

            if (data["af_status"] == "Non-organic") {
                medium = if (data.containsKey("media_source")) {
                    "&sub_id_4=" + data["media_source"]
                } else ""

                campaign = if (data.containsKey("campaign")) {
                    "&sub_id_5=" + data["campaign"]
                } else ""

                gclid = if (data.containsKey("af_prt")) {
                    "&sub_id_6=" + data["af_prt"]
                } else ""

                if (medium.isNotEmpty() || campaign.isNotEmpty() || gclid.isNotEmpty()) {
                    val subs =
                            (if (medium.isNotEmpty()) medium else "") +
                                    (if (campaign.isNotEmpty()) campaign else "") +
                                    (if (gclid.isNotEmpty()) gclid else "")
                    prefs.edit().putString(APPSFLYER_DATA_KEY, subs).commit()
                    finalUrl += subs
                }
            } else if (data["af_status"] == "Organic") {
                afData =
                        "&sub_id_3=" + data["af_status"]
                prefs.edit().putString(APPSFLYER_DATA_KEY, afData).commit()
                finalUrl += afData
            }

            analyticsBundle.putString(APPSFLYER_SUBS_ANALYTIC_KEY, afData + medium + campaign + gclid)
        }
    }

    fun openWebView() {
        runOnUiThread(object : Runnable {
            override fun run() {
                timer.cancel()
                loader.visibility = View.GONE
                if (prefs.getBoolean(NOTIFICATIONS_SERVICE, true)) {
                    schedulePushNotification(this@StartActivity)
                }

                webView.webChromeClient = object : WebChromeClient() {
                    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                        this@StartActivity.filePathCallback = filePathCallback
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                val permissions = arrayOf<String>(
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                )
                                requestPermissions(permissions, REQUEST_GET_SINGLE_FILE);
                            } else pickImage()
                        } else pickImage()
                        return true
                    }
                }

                webView.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        view?.loadUrl(url)
                        return false
                    }

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        webView.visibility = View.VISIBLE
                        super.onPageStarted(view, url, favicon)
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                    }
                }

                webView.settings.javaScriptEnabled = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                webView.settings.domStorageEnabled = true

                analyticsBundle.putString(FINAL_URL_ANALYTIC_KEY, finalUrl)
                analyticsBundle.putString(FIRST_OPEN_ANALYTIC_KEY, isFirstOpen.toString())
                firebaseAnalytics.logEvent(EVENT_NAME_ANALYTIC_KEY, analyticsBundle)

                webView.loadUrl(finalUrl)
            }
        })
    }

    private fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = manager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_GET_SINGLE_FILE && resultCode == Activity.RESULT_OK) {
            if (data?.data != null) {
                if (filePathCallback != null) {
                    val result = arrayOf<Uri>(data!!.data!!)
                    filePathCallback!!.onReceiveValue(result)
                    filePathCallback = null
                }
            }
        }
        if (requestCode == REQUEST_GET_SINGLE_FILE) {
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_GET_SINGLE_FILE) {
            return
        }

        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickImage()
        } else {
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
        }
    }

    fun pickImage() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_GET_SINGLE_FILE)
    }
}
