/*
 * Checks the intent SendEmailContract builds for an email with two attachments. It is a single
 * ACTION_SEND_MULTIPLE carrying both URIs as clip data with a read grant. A mailto: selector
 * limits it to mail apps, and the calling activity is named in an androidx extra.
 */
package app.navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SendEmailContractTest {
    @Test
    fun severalAttachmentsGoAsOneMultipleSendToEmailAppsWithReadGrants() {
        // A set-up activity supplies the component name expected back in the calling-activity
        // extra.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val uris = listOf(Uri.parse("content://a/1"), Uri.parse("content://a/2"))
        val intent = SendEmailContract().createIntent(activity, EmailArguments(listOf("x@y.test"), "body", uris))

        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.action)
        assertEquals(2, intent.clipData!!.itemCount)
        // Clip data keeps the attachments in order, so item 1 is the second URI.
        assertEquals(uris[1], intent.clipData!!.getItemAt(1).uri)
        // The flag is tested as a bit because other flags may be set alongside it.
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals(Uri.parse("mailto:"), intent.selector!!.data)
        assertEquals(activity.componentName, intent.getParcelableExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY"))
    }
}
