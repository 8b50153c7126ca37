// Stand-in for Firebase Remote Config, which the registry doesn't serve:
// the published values are the system properties remoteconfig.<key>.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {
    private var fetched: Map<String, String>? = null
    private var active: Map<String, String> = emptyMap()

    fun fetch(): Task<Void> {
        val properties = System.getProperties()
        fetched = properties.stringPropertyNames().filter { it.startsWith(PREFIX) }
            .associate { it.removePrefix(PREFIX) to properties.getProperty(it) }
        return Tasks.forResult<Void>(null)
    }

    fun activateFetched(): Boolean {
        active = fetched ?: return false
        fetched = null
        return true
    }

    fun getBoolean(key: String): Boolean = active[key].equals("true", ignoreCase = true)

    companion object {
        private const val PREFIX = "remoteconfig."
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
