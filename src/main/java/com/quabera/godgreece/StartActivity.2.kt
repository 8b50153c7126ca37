package com.quabera.godgreece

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
