package com.quabera.godgreece

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's start: `mvn -q test -Dtest=Launch` taps the icon and prints what shows. */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val activity = startApp()
        val started = shadowOf(activity).nextStartedActivity
        println(started?.component?.className ?: activity.loadedUrl())
    }
}
