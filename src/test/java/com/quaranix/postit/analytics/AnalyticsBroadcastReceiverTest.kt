package com.quaranix.postit.analytics

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import app.di.AppComponent
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.internal.GeneratedComponentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = AnalyticsBroadcastReceiverTest.ComponentApp::class)
class AnalyticsBroadcastReceiverTest {

    /** An application holding the singleton component, as the app's own application does. */
    class ComponentApp : Application(), GeneratedComponentManager<AppComponent> {
        val component by lazy { AppComponent(ApplicationContextModule(this)) }
        override fun generatedComponent() = component
    }

    /** The share chooser's broadcast of the picked target reaches analytics through the manifest's receiver. */
    @Test
    fun chosenShareTargetIsTracked() {
        val app = RuntimeEnvironment.getApplication() as ComponentApp
        val tracker = app.component.analyticsProvider.get()
        val seen = mutableListOf<Pair<String, Map<String, Any?>>>()
        tracker.addObserver { message, params -> seen += message to params }
        tracker.setEnabled(true)
        Firebase.analytics.events.clear()

        app.sendBroadcast(
            Intent(app, AnalyticsBroadcastReceiver::class.java).setAction("com.quaranix.postit.intent.action.SHARE_TARGET_SELECTED")
                .putExtra("com.quaranix.postit.intent.extra.EXPORT_OBJECT", "board")
                .putExtra("com.quaranix.postit.intent.extra.EXPORT_FORMAT", "pdf")
                .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("org.mail", "org.mail.Compose"))
        )
        shadowOf(Looper.getMainLooper()).idle()

        val completed = seen.single { it.first.endsWith("Sharing-Completed") }.second
        assertEquals(mapOf("object" to "board", "format" to "pdf", "method" to "org.mail/.Compose", "packageName" to "org.mail"), completed)
        assertTrue(Firebase.analytics.events.any { it.first == "Sharing_Completed_Count" })
    }
}
