/*
 * Checks the manifest's intent filters through the package manager: each of the four image actions
 * resolves only to MainActivity, and a plain-text share finds none of the app's activities.
 */
package com.quaranix.postit

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Images shared, sent, edited or opened from other apps are delivered to the main activity. */
@RunWith(RobolectricTestRunner::class)
class ShareIntoAppTest {
    @Test
    fun imageIntentsReachTheMainActivity() {
        val context = RuntimeEnvironment.getApplication()
        for (action in listOf(Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE, Intent.ACTION_EDIT, Intent.ACTION_VIEW)) {
            // setPackage limits the query to this app, so handlers from other installed packages
            // cannot change the list.
            val intent = Intent(action).setType("image/jpeg").setPackage(context.packageName)
            val targets = context.packageManager.queryIntentActivities(intent, 0).map { it.activityInfo.name }
            assertEquals(action, listOf("com.quaranix.postit.MainActivity"), targets)
        }
        val text = Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(context.packageName)
        assertEquals(emptyList<Any>(), context.packageManager.queryIntentActivities(text, 0))
    }
}
