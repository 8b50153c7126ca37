// Stand-in for AppsFlyer's conversion listener (an ad service, not rebuilt): the callbacks that the app overrides.
package com.appsflyer

interface AppsFlyerConversionListener {
    fun onInstallConversionDataLoaded(data: MutableMap<String, String>?)
    fun onInstallConversionFailure(error: String?)
    fun onAppOpenAttribution(data: MutableMap<String, String>?)
    fun onAttributionFailure(error: String?)
}
