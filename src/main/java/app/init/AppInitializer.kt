package app.init

import android.app.Application
import app.analytics.SharingAnalytics
import app.content.EmojiInitializer
import app.notewidget.NoteWidgetDependencies
import app.tasks.ApplicationInitTask
import app.widget.favorites.FavoritesRepository
import com.quaranix.postit.PostItApplication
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
        // Runs the init task off the main thread; the cast fails for any Application other than
        // PostItApplication.
        scope.launch(Dispatchers.Default, block = ApplicationInitTask(application as PostItApplication, this, null, 11))
    }
}
