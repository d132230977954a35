/*
 * Counts the app's placed home-screen widgets at startup and logs them as one analytics event.
 * initialize launches the work on Dispatchers.Default. trackWidgetConfiguration finds this
 * package's widget receivers and tallies their widget ids per analytics key and as a grand total.
 * It then logs the event, or queues it on the tracker when the analytics client is not ready yet.
 */
package app.init

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import app.analytics.AnalyticsTracker
import app.analytics.MultiValueEventAction
import app.analytics.SharingAnalytics
import app.content.EmojiInitializer
import app.content.ErrorReporter
import app.notewidget.NoteWidgetDependencies
import app.widget.favorites.FavoritesRepository
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.feature.widget.NotesWidgetProvider
import com.quaranix.postit.feature.widget.board.BoardWidgetProvider
import com.quaranix.postit.feature.widget.favorites.LargeFavoritesWidgetProvider
import com.quaranix.postit.feature.widget.note.NoteWidgetProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppInitializer(
    val scope: CoroutineScope,
    val analytics: SharingAnalytics,
    val repository: FavoritesRepository?,
    note: NoteWidgetDependencies,
) : EmojiInitializer {
    override fun initialize(application: Application) {
        // The application must be a PostItApplication, or the cast fails inside the coroutine.
        scope.launch(Dispatchers.Default) { trackWidgetConfiguration(application as PostItApplication) }
    }

    /** Logs how many of each of the app's widgets are placed ("WidgetConfiguration"). */
    private fun trackWidgetConfiguration(scope: PostItApplication) {
        // Receivers of the widget update action within this package are the app's widget
        // providers.
        val widgetIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(scope.packageName)
        val widgetCountMap = LinkedHashMap<String,
                Int>()
        val pm = scope.packageManager
        val widgetManager = AppWidgetManager.getInstance(scope)
        var all = 0
        pm.queryBroadcastReceivers(widgetIntent,
                PackageManager.GET_META_DATA).forEach {
            widgetManager.getAppWidgetIds(
                    ComponentName(scope, it.activityInfo.name)).size.let { idCount ->
                all += idCount
                if (it.activityInfo.name == LargeFavoritesWidgetProvider::class.java.name ||
                        it.activityInfo.name == NotesWidgetProvider::class.java.name) {
                    // Both favourites providers write under the same key, so their counts are
                    // added together.
                    widgetCountMap["favorite-notes"] = (widgetCountMap["favorite-notes"] ?: 0) + idCount
                } else if (it.activityInfo.name == NoteWidgetProvider::class.java.name) {
                    // This is plain assignment, so each of these keys carries only its own
                    // provider's count.
                    widgetCountMap["single-note"] = idCount
                } else if (it.activityInfo.name == BoardWidgetProvider::class.java.name) {
                    widgetCountMap["board"] = idCount
                } else {
                    // Unknown providers are reported and left out of the map.
                    ErrorReporter.report(
                            IllegalArgumentException(
                                    "Missing analytics name for provider " + it.activityInfo.name))
                    return@forEach
                }
            }
        }
        // analytics must be an AnalyticsTracker, or this cast throws.
        val tracker = analytics as AnalyticsTracker
        run track@{
            if (tracker.enabled == false) return@track
            // enabled and analytics are read again under the lock, so a client that appeared or
            // tracking that was turned off in the meantime is respected before anything is queued.
            val client = tracker.analytics ?: synchronized(tracker.lock) {
                if (tracker.enabled == false) return@track
                tracker.analytics ?: run {
                    // Queue the event until the analytics client is available.
                    tracker.pendingBlocks.add(MultiValueEventAction(IllegalArgumentException(), widgetCountMap, all, 0))
                    return@track
                }
            }
            // Only keys whose provider was seen appear, plus all. For example, two large
            // favourites widgets and one notes widget give favorite-notes=3 and all=3.
            client.logEvent("WidgetConfiguration", widgetCountMap + ("all" to all))
        }
    }
}
