package com.quabera.godgreece

import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GalleryActivityTest {
    @Test
    fun showsItsThreePictures() {
        val activity = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        for (id in listOf(R.id.picture1, R.id.picture2, R.id.picture3)) {
            val picture = activity.findViewById<ImageView>(id)
            assertEquals(View.VISIBLE, picture.visibility)
            assertNotNull(picture.drawable)
        }
    }
}
