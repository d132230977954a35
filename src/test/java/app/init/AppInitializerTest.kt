/*
 * Checks that the start-up initializer reports the placed widgets to analytics, counted per widget
 * kind. An observer on the enabled analytics collects each report, and a board widget is bound
 * through the shadow widget manager. The test then waits for the report that counts that widget.
 */
package app.init

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import app.di.AppComponent
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.widget.board.BoardWidgetProvider
import com.quaranix.postit.idleUntil
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppInitializerTest {

    /** The app's start-up initializer counts the placed widgets by kind for analytics. */
    @Test
    fun startCountsThePlacedWidgets() {
        val app = RuntimeEnvironment.getApplication() as PostItApplication
        val component = app.generatedComponent() as AppComponent
        // A copy-on-write list, since reports may be added while the test's polling reads it.
        val seen = CopyOnWriteArrayList<Pair<String, Map<String, Any?>>>()
        component.analyticsProvider.get().apply { addObserver { message, params -> seen += message to params } }.setEnabled(true)
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(7, ComponentName(app, BoardWidgetProvider::class.java))

        component.initializablesProvider.get().filterIsInstance<AppInitializer>().single().initialize(app)

        // The application's own start counts too (before the widget was placed), and may report after this one.
        fun counted() = seen.firstOrNull { it.first.endsWith("WidgetConfiguration") && it.second["board"] == 1 }
        idleUntil { counted() != null }
        // With one board widget bound, "all" is 1, matching the single board widget.
        assertEquals(mapOf("favorite-notes" to 0, "single-note" to 0, "board" to 1, "all" to 1), counted()!!.second)
    }
}
