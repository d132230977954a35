/*
 * Checks the intent built for sharing boards: a chooser wrapping one send intent whose streams are
 * the boards' export URIs, readable by the receiving app.
 */
package app.board

import android.content.Intent
import android.net.Uri
import app.board.export.ViewMode
import app.di.AppComponent
import app.geo.ItemId
import dagger.hilt.android.internal.modules.ApplicationContextModule
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ShareIntentContractTest {

    @Test
    fun boardsSharedAsSpreadsheetsThroughTheChooser() {
        val context = RuntimeEnvironment.getApplication()
        // A component is built directly from the application context, only to obtain the analytics
        // object that the contract takes.
        val analytics = AppComponent(ApplicationContextModule(context)).analyticsProvider.get()
        val boards = listOf(
            BoardExport(ItemId(UUID.randomUUID()), "Plan", ViewMode.EXCEL),
            BoardExport(ItemId(UUID.randomUUID()), "Ideas", ViewMode.EXCEL),
        )

        val chooser = ShareIntentContract(analytics).createIntent(context, ShareArguments(boards, "Share"))

        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chosen app is reported back through the analytics broadcast.
        assertNotNull(chooser.extras!!.get("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER"))
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Two boards make a multiple-item send, even though they share one file type.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", send.type)
        // The flag is masked, so other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val uris = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The stream URIs parse back to the same boards, in the order given.
        assertEquals(boards, uris.map { parseExportTarget(it) })
    }
}
