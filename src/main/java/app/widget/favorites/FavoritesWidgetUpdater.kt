/*
 * Draws the favorites home-screen widgets with RemoteViews. When the boards change,
 * noteBoardsChanged looks up the placed instances of two provider classes. It tells the launcher
 * their grid data changed, then launches updateWidget for each ID on the application scope.
 * updateWidget reads the stored settings and picks the small or large layout. It fills an error
 * panel, the background, click intents and the add button, then binds the grid to
 * FavoritesWidgetService through a per-widget data URI. Finally it pushes the views to
 * AppWidgetManager.
 */
package app.widget.favorites

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import app.contact.ContactHostIntentFactory
import app.content.ErrorReporter
import app.di.AppIntents as AppContract
import app.navigation.CreateNote
import app.shape.toActivityIntent
import app.widgets.WidgetUpdater
import com.quaranix.postit.R
import com.quaranix.postit.feature.widget.common.WidgetBackground
import com.quaranix.postit.feature.widget.common.WidgetSettings.Widget
import com.quaranix.postit.feature.widget.common.WidgetSettingsRepository
import com.quaranix.postit.feature.widget.common.withoutSettings
import com.quaranix.postit.feature.widget.favorites.FavoritesWidgetService
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber
import android.content.ComponentName
import app.note.BoardModel
import app.notes2.SelectAllBoards
import app.sync.NoteListener
import com.quaranix.postit.feature.widget.NotesWidgetProvider
import com.quaranix.postit.feature.widget.favorites.LargeFavoritesWidgetProvider
import kotlinx.coroutines.launch

class FavoritesWidgetUpdater(
    private val context: Context,
    private val widgetSettingsRepository: WidgetSettingsRepository,
    private val appContract: AppContract,
    private val applicationScope: CoroutineScope,
) : WidgetUpdater, NoteListener {

    private val appWidgetManager = AppWidgetManager.getInstance(context)

    /**
     * On every change to the boards the placed small and large widgets reload their grids and are
     * redrawn, each in its own coroutine, with "+" while a board exists.
     */
    override fun noteBoardsChanged(boards: Pair<List<SelectAllBoards>, BoardModel?>) {
        // The size set here picks both the layout and the note dimension in updateWidget.
        for ((provider, size) in listOf(NotesWidgetProvider::class.java to WidgetSize.SMALL, LargeFavoritesWidgetProvider::class.java to WidgetSize.LARGE)) {
            val widgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, provider))
            if (widgetIds.isNotEmpty()) {
                Timber.d("Favorites updated, updating widgets with IDs %s", widgetIds.asList())
                // This makes the grid's remote adapter query its items again, apart from the full
                // redraw launched below.
                appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.grid)
                for (widgetId in widgetIds) {
                    // Only whether boards.first is empty matters here. An empty list hides the
                    // plus button; the BoardModel half is not read. The launches run
                    // independently, so they can finish in any order.
                    applicationScope.launch { updateWidget(widgetId, size, boards.first.isNotEmpty()) }
                }
            }
        }
    }

    /**
     * Ends a config that can't be cancelled (the pin flow from note details): with [isRemoving] the
     * widget's settings go, so it is drawn with the defaults.
     */
    suspend fun closeWidgetById(widgetId: Int, isRemoving: Boolean) {
        if (isRemoving) {
            // When isRemoving is false, nothing changes.
            widgetSettingsRepository.update { it.withoutSettings(widgetId) }
        }
    }

    override suspend fun updateWidget(
        widgetId: Int,
        size: WidgetSize,
        showAddButton: Boolean
    ) {
        Timber.d("Updating widget with ID %d", widgetId)
        val settings = widgetSettingsRepository.awaitCurrent()
        // Stored settings of another Widget subtype are reported and treated like missing
        // settings. Either way the widget is drawn with defaults instead of throwing.
        val widgetSettings = settings.widgets[widgetId].let {
            if (it != null && it !is Widget.Favorites) {
                ErrorReporter.report(
                    IllegalStateException("Expected settings for widget $widgetId to be of type ${Widget.Favorites::class.java} but was ${it::class.java}")
                )
                null
            } else {
                it as Widget.Favorites?
            }
        }

        val views =
            RemoteViews(
                context.packageName, when (size) {
            WidgetSize.SMALL -> R.layout.widget_favorites_small
            WidgetSize.LARGE -> R.layout.widget_favorites_large
        }
            )

        val desktopErrorTitle = context.getText(R.string.favoritesWidget_noFavoriteNotes_title)
        val desktopErrorText = context.getText(R.string.favoritesWidget_noFavoriteNotes_text)
        val errorButtonText = context.getText(R.string.common_choose_action)
        // All three PendingIntents here use request code 0, so they stay apart only because their
        // Intents differ. FLAG_UPDATE_CURRENT overwrites the extras of a matching one.
        val activity = PendingIntent.getActivity(
            context, 0,
            ContactHostIntentFactory
                .create(appContract.appIntentRoute, context)
                .toActivityIntent(),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        val hasError = desktopErrorTitle != null || desktopErrorText != null
        // require throws IllegalArgumentException when both texts are null, so at least one error
        // line is always shown.
        require(hasError)

        with(views) {
            if (desktopErrorTitle == null) {
                setViewVisibility(R.id.error_title, View.GONE)
            } else {
                setViewVisibility(R.id.error_title, View.VISIBLE)
                setTextViewText(R.id.error_title, desktopErrorTitle)
            }
            if (desktopErrorText == null) {
                setViewVisibility(R.id.error_text, View.GONE)
            } else {
                setViewVisibility(R.id.error_text, View.VISIBLE)
                setTextViewText(R.id.error_text, desktopErrorText)
            }
            // The action button is visible whether or not either text line is shown.
            setViewVisibility(R.id.error_action, View.VISIBLE)
            setTextViewText(R.id.error_action, errorButtonText)
            setOnClickPendingIntent(R.id.error_action, activity)
        }

        // If no Favorites settings are found, the background is SOLID.
        val backgroundColorResource = when (widgetSettings?.background ?: WidgetBackground.SOLID) {
            WidgetBackground.SOLID -> R.drawable.bg_generic_widget_solid
            WidgetBackground.TRANSPARENT -> R.color.bg_generic_widget_transparent
        }
        // setInt calls setBackgroundResource by reflection on the view with id
        // android.R.id.background. It takes either a drawable or a color resource id.
        views.setInt(android.R.id.background, "setBackgroundResource", backgroundColorResource)

        // The template must be mutable so that each grid item's fill-in intent can be merged into
        // it.
        views.setPendingIntentTemplate(
            R.id.grid, PendingIntent.getActivity(
                context,
                0, appContract.createActionIntent("com.quaranix.postit.intent.action.VIEW_NOTE")
                    .toActivityIntent(),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        )
        views.setOnClickPendingIntent(
            R.id.plus_button,
            PendingIntent.getActivity(
                context,
                0,
                appContract.noteEditRoute.createIntent(context, CreateNote(true))
                    .toActivityIntent(),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        )
        views.setViewVisibility(
            R.id.plus_button, if (showAddButton) View.VISIBLE else View.GONE
        )

        // The size is read in pixels and sent to the service both in the URI and as an extra.
        val noteSize = context.resources.getDimensionPixelSize(
            when (size) {
                WidgetSize.SMALL -> R.dimen.favoritesWidget_noteSize_small
                WidgetSize.LARGE -> R.dimen.favoritesWidget_noteSize_large
            }
        )

        // Extras do not count in Intent equality. Putting the widget ID and noteSize in the data
        // keeps each widget bound to its own factory. For example, widget 42 with noteSize 96 gets
        // a path ending in widgets/42 and query noteSize=96.
        views.setRemoteAdapter(
            R.id.grid,
            Intent(context, FavoritesWidgetService::class.java)
                .setData(Uri.Builder().run {
                    scheme("post-it")
                    appendPath("widgets")
                    appendPath(widgetId.toString())
                    appendQueryParameter("noteSize", noteSize.toString())
                    build()
                })
                .putExtra("noteSize", noteSize)
        )
        // empty_state is shown instead of the grid while the adapter has no items.
        views.setEmptyView(R.id.grid, R.id.empty_state)

        appWidgetManager.updateAppWidget(widgetId, views)
    }
}
