/*
 * Follows a board share from the library to analytics. The tracker is observed and enabled, the
 * export screen's text row is tapped, and the chooser's callback IntentSender is fired with a
 * chosen component. The manifest's receiver turns that into a Sharing-Completed message with the
 * share's parameters, plus a Firebase count event.
 */
package com.quaranix.postit.analytics

import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import app.di.AppComponent
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.exportScreenOfWelcomeBoard
import com.quaranix.postit.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class AnalyticsBroadcastReceiverTest {

    /** A board shared from the library: the chooser's callback, given the picked app, reaches analytics through the manifest's receiver. */
    @Test
    fun chosenShareTargetIsTracked() {
        val app = RuntimeEnvironment.getApplication() as PostItApplication
        val tracker = (app.generatedComponent() as AppComponent).analyticsProvider.get()
        val seen = CopyOnWriteArrayList<Pair<String, Map<String, Any?>>>()
        // A copy-on-write list lets the observer append while idleUntil iterates, without locking.
        tracker.addObserver { message, params -> seen += message to params }
        tracker.setEnabled(true)
        // Clears events left by earlier tests, so the count event found below belongs to this
        // share.
        Firebase.analytics.events.clear()
        var controller: ActivityController<*>? = null
        val (activity, _, _) = (app.generatedComponent() as AppComponent).exportScreenOfWelcomeBoard(R.id.item_txt) { controller = it }
        val shadow = shadowOf(activity)
        // The export screen starts the chooser for a result, and that intent carries the callback
        // sender.
        idleUntil { shadow.peekNextStartedActivityForResult() != null }
        val chooser = shadow.nextStartedActivityForResult.intent

        // The chooser reports the picked app by filling it into its callback, as Android's does.
        chooser.getParcelableExtra<IntentSender>("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER")!!
            .sendIntent(app, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("org.mail", "org.mail.Compose")), null, null)
        // A Sharing-Completed entry with empty params does not end the wait; only one carrying the
        // share's details does.
        idleUntil { seen.any { it.first.endsWith("Sharing-Completed") && it.second.isNotEmpty() } }

        val completed = seen.last { it.first.endsWith("Sharing-Completed") }.second
        // method is the chosen component's short flattened name and packageName its package;
        // format Text comes from the item_txt row tapped above.
        assertEquals(mapOf("object" to "board", "format" to "Text", "method" to "org.mail/.Compose", "packageName" to "org.mail"), completed)
        assertTrue(Firebase.analytics.events.any { it.first == "Sharing_Completed_Count" })
        controller!!.destroy()
    }
}
