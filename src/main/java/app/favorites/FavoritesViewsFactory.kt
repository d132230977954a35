package app.favorites

import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import app.navigation.InitiatedFrom
import app.navigation.ShowBoardDestination
import app.note.FavoriteNote
import app.sync.ImageRepository
import app.sync.NoteRepository
import com.quaranix.postit.R
import com.quaranix.postit.feature.widget.favorites.FavoritesWidgetService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * The favourites widget's grid: one square note picture per favourite note, newest favourite first;
 * a tap opens the note (its fill-in intent completes the widget's VIEW_NOTE template).
 */
class FavoritesViewsFactory(
    intent: Intent,
    private val service: FavoritesWidgetService,
) : RemoteViewsService.RemoteViewsFactory {
    private val noteSize = intent.getIntExtra("noteSize", 0)

    private var notes: List<FavoriteNote> = emptyList()

    override fun onCreate() = Unit

    /** Called by the host off the main thread, so blocking for the current list is fine. */
    override fun onDataSetChanged() {
        notes = runBlocking { (service.repository as NoteRepository).favorites().first() }
    }

    override fun onDestroy() = Unit

    override fun getCount() = notes.size

    override fun getViewAt(position: Int): RemoteViews? {
        val note = notes.getOrNull(position) ?: return null
        val images = service.cacheRepository as ImageRepository
        val bitmap = runBlocking { images.loadBitmap(note.contentImageUuid, images.pickSize(noteSize, noteSize), false) }
        return RemoteViews(service.packageName, R.layout.item_widget_note).apply {
            setImageViewBitmap(R.id.note, bitmap?.let { FavoritesWidgetService.toSquareBitmap(service, it) })
            setOnClickFillInIntent(R.id.note, service.appIntents.noteViewRoute
                .createIntent(service, ShowBoardDestination(note.boardUuid, note.uuid, InitiatedFrom.WIDGET)))
        }
    }

    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount() = 1

    override fun getItemId(position: Int): Long = notes.getOrNull(position)?.uuid?.raw?.leastSignificantBits ?: -1L

    override fun hasStableIds() = true
}
