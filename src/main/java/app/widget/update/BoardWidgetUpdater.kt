/*
 * Builds and pushes RemoteViews for board widgets. Updates arrive three ways: board change notices
 * and updateBoards go through BoardUuidUpdateJob, while refreshWidget and refreshWidgets go
 * through updateBoardWidgetById. All of them end in updateBoardWidget, which checks that the board
 * still exists and then either builds an error layout or asks buildBoardViews for a rendered
 * preview with click actions. finishUpdate then applies the widget's chosen background and hands
 * the views to AppWidgetManager. The widget settings repository is the shared source of which
 * board and background each widget uses.
 */
package app.widget.update

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.net.Uri
import android.text.TextPaint
import android.util.Size
import android.view.Display
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import app.board.layout.Bounds as Padding
import app.di.AppIntents as AppContract
import app.shape.toActivityIntent
import app.sync.BackgroundStyle
import app.sync.BoardState
import app.sync.ImageRepository
import app.sync.NoteRepository as BoardRepository
import app.sync.StyleConfig as BoardStyle
import app.sync.Group as GroupStyle
import app.sync.TextStyle2 as GroupNameStyle
import app.sync.Note as NoteStyle
import app.sync.StrokeStyle as OutlineStyle
import com.melsanor.apputils.appcompat.ui.ColorAlpha
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.R
import com.quaranix.postit.feature.widget.board.BoardWidgetConfigActivity
import com.quaranix.postit.feature.widget.common.WidgetBackground
import com.quaranix.postit.feature.widget.common.WidgetSettings
import com.quaranix.postit.feature.widget.common.WidgetSettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import app.geo.ItemId
import app.navigation.AddNoteToBoard
import app.navigation.ShowBoard
import app.content.ErrorReporter
import timber.log.Timber
import app.enhance.data.WidgetUpdater2
import app.storage.BoardUpdateListener
import kotlin.math.roundToInt

/**
 * Helper class to update [BoardWidgetProvider] instances.
 */
class BoardWidgetUpdater(
    val context: Context,
    val scope: CoroutineScope,
    val widgetSettingsRepository: WidgetSettingsRepository,
    val boardRepository: BoardRepository,
    val imageRepository: ImageRepository,
    val appContract: AppContract,
) : WidgetUpdater2, BoardUpdateListener {
    /**
     * Fetched once per updater. BoardUuidUpdateJob reads this field and context through the
     * updater instance.
     */
    val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)

    /** The board store's notice of changed boards: their widgets are drawn again. */
    override fun onBoardsUpdated(boardUuids: Set<ItemId>) = updateBoards(boardUuids)

    /**
     * Updates all widgets displaying any of the boards passed
     */
    fun updateBoards(boardUuids: Set<ItemId>) {
        // Runs on the updater's own scope, so callers such as onBoardsUpdated return at once.
        // Passing the launched coroutine's scope makes each per-widget redraw a child of this job.
        scope.launch {
            BoardUuidUpdateJob(this@BoardWidgetUpdater, boardUuids).run(this)
        }
    }

    /**
     * Builds a widget preview for the given board and updates the widget.
     */
    suspend fun updateBoardWidget(widgetId: Int,
                                  widget: WidgetSettings.Widget.Board) {
        // Check for board before computing layout
        val boardAvailable = boardRepository.fetchBoard(widget.boardUuid)?.isDeleted == false

        // A missing board, or one marked as deleted, gets an error layout with a button to pick
        // another board, and no preview is rendered.
        if (!boardAvailable) {
            val views =
                RemoteViews(context.packageName, R.layout.widget_generic_error).apply {
                    setTextViewText(R.id.error_title, context.getString(R.string.boardWidget_boardDeleted_title))
                    setTextViewText(R.id.error_text, context.getString(R.string.boardWidget_boardDeleted_label))
                    setTextViewText(R.id.error_action, context.getString(R.string.common_choose_action))
                    // The widget id goes into the data Uri, not only the extra, because
                    // PendingIntent matching compares data but ignores extras. With request code 0
                    // and FLAG_UPDATE_CURRENT, a shared Uri would let one widget's pick-board
                    // intent replace another's.
                    val pickBoard = Intent(context, BoardWidgetConfigActivity::class.java)
                        .setData(Uri.fromParts("post-it", "pick/board/$widgetId", null))
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                        .toActivityIntent()
                        .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    val pi = PendingIntent.getActivity(context, 0, pickBoard, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                    setOnClickPendingIntent(R.id.error_action, pi)
                }

            // The error layout also passes through finishUpdate, so it gets the widget's chosen
            // background just like a normal preview.
            return finishUpdate(widgetId, views, widget)
        }

        val views = buildBoardViews(widgetId, widget, context)
        finishUpdate(widgetId, views, widget)
    }

    private suspend fun buildBoardViews(widgetId: Int,
                              widget: WidgetSettings.Widget.Board,
                              context: Context) = with(context) {
        // Read before rendering, and used only to decide whether the empty-state view is shown
        // over the preview.
        val noteCount = boardRepository.getNoteCount(widget.boardUuid)
        // The options hold the widget size in dp. When the max width or height is absent,
        // defaultSize is used instead: for example, 1024 px at density 2.75 gives 1024 / 2.75 =
        // 372.36, rounded to 372 dp.
        val widgetOptions = appWidgetManager.getAppWidgetOptions(widgetId)

        // Ensure the widget dimensions are between a sensible range.
        val defaultSize = (maxSizeInPx / resources.displayMetrics.density).roundToInt()
        // Starting at the extreme Int values means that, if no default display is found, maxSize
        // stays at Int.MAX_VALUE and the later coerceAtMost calls cap nothing.
        val minSize = Point(Int.MIN_VALUE, Int.MIN_VALUE)
        val maxSize = Point(Int.MAX_VALUE, Int.MAX_VALUE)
        val display = getSystemService(DisplayManager::class.java)!!.getDisplay(Display.DEFAULT_DISPLAY)
        // getCurrentSizeRange fills maxSize with the largest width and height the display can take
        // across orientations.
        display?.getCurrentSizeRange(minSize, maxSize)

        // Ensure widget dimensions are within the permitted range.
        val width = ResourceUtils.dpToPx(resources, widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, defaultSize).toFloat())
            .coerceAtLeast(ResourceUtils.dpToPx(resources, 250f))
            .coerceAtMost(maxSize.x)
        // Like the width, the height is floored at 250 dp run through ResourceUtils.dpToPx and
        // then capped at the display maximum. Because the cap is applied last, it wins when the
        // display is smaller than the floor.
        val height = ResourceUtils.dpToPx(resources, widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, defaultSize).toFloat())
            .coerceAtLeast(ResourceUtils.dpToPx(resources, 250f))
            .coerceAtMost(maxSize.y)

        // Alpha 0 makes the board background fully transparent while keeping the color's RGB. The
        // group background below is derived from this same value.
        val backgroundColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(this, R.color.bg_generic_widget_solid), 0)
        // The clamped pixel dimensions that are passed to createWidgetPreview.
        val widgetSize = Size(width, height)
        val noteStyle = NoteStyle(OutlineStyle(getColor(R.color.board_noteOutline)), null)
        val groupBackground = BackgroundStyle(ColorAlpha.withAlphaScale(backgroundColor, 0.8f), false)
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = -460552
        }
        val typeface = ResourcesCompat.getFont(this, R.font.a_3m_circular_light)
        val fontStyle = BoardState.Saved
        TextPaint().apply {
            isAntiAlias = true
            isSubpixelText = true
            isLinearText = true
            textSize = 24f
            this.typeface = typeface
            textAlign = Paint.Align.CENTER
        }
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = -460552
        }
        val groupNameTypeface = ResourcesCompat.getFont(this, R.font.a_3m_circular_light)
        val groupNamePadding = Padding(20f, 10f, 20f, 10f)
        TextPaint().apply {
            isAntiAlias = true
            isSubpixelText = true
            isLinearText = true
            textSize = 24f
            this.typeface = groupNameTypeface
            textAlign = Paint.Align.CENTER
        }
        val groupNameBackground = BackgroundStyle(ContextCompat.getColor(this, R.color.board_groupNameBackground_normal), true)
        // The styles nest: the group-name style goes into the group style, and that, with the note
        // style and background color, forms the BoardStyle handed to createWidgetPreview.
        val groupNameStyle = GroupNameStyle(24f, groupNameTypeface, groupNamePadding, fontStyle, groupNameBackground, null)
        val groupStyle = GroupStyle(GroupStyle.DEFAULT_PADDING, groupBackground, groupNameStyle, null, fontStyle)
        val boardStyle = BoardStyle(backgroundColor, noteStyle, groupStyle)

        // Show preview of the board.
        val bitmap = imageRepository.createWidgetPreview(widget.boardUuid, widgetId, widgetSize, boardStyle)
        // A null bitmap selects the board error layout. That layout gets no image or empty-state
        // toggle, but it still receives both click actions set below.
        val views = with(context) {
            if (bitmap == null) RemoteViews(packageName, R.layout.widget_board_error)
            else RemoteViews(packageName, R.layout.widget_board).apply {
                setImageViewBitmap(R.id.image_view, bitmap)
                // With zero notes the empty-state view is shown over the preview; any other count
                // hides it.
                when (noteCount) {
                    0 -> setViewVisibility(R.id.empty_state, View.VISIBLE)
                    else -> setViewVisibility(R.id.empty_state, View.GONE)
                }
            }
        }

        // Configure action for entire widget
        val boardIntent = appContract.boardViewRoute
            .createIntent(context, ShowBoard(widget.boardUuid))
            .toActivityIntent()
        // Clicking the widget's root background view opens the board view route for this widget's
        // board.
        val boardPendingIntent = PendingIntent.getActivity(context, 0, boardIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        views.setOnClickPendingIntent(android.R.id.background, boardPendingIntent)

        // Configure action for plus button
        val addNoteIntent = appContract.noteEditRoute
            .createIntent(context, AddNoteToBoard(widget.boardUuid, null))
            .toActivityIntent()
        // The plus button gets its own PendingIntent, which opens the note edit route with
        // AddNoteToBoard for this board.
        val addNotePendingIntent = PendingIntent.getActivity(context, 0, addNoteIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        views.setOnClickPendingIntent(R.id.plus_button, addNotePendingIntent)

        // This is the last expression of the with block, so buildBoardViews returns these views.
        views
    }

    private fun finishUpdate(widgetId: Int, views: RemoteViews, settings: WidgetSettings.Widget.Board) {
        // The when has no else branch and is used as a value, so it must cover every
        // WidgetBackground value; a new value needs a mapping here. setBackgroundResource accepts
        // either the drawable or the color resource.
        val backgroundResId = when (settings.background) {
            WidgetBackground.SOLID -> R.drawable.bg_generic_widget_solid
            WidgetBackground.TRANSPARENT -> R.color.bg_generic_widget_transparent
        }
        // RemoteViews invokes view methods by name, so the background is applied by calling
        // setBackgroundResource on the root background view.
        views.setInt(android.R.id.background, "setBackgroundResource", backgroundResId)

        // If the widget manager rejects the views with IllegalArgumentException, the error is
        // logged and a bare board error layout is sent instead, without the background or click
        // actions set above.
        try {
            appWidgetManager.updateAppWidget(widgetId, views)
        } catch (e: IllegalArgumentException) {
            Timber.e(e, "Failed to update widget")
            appWidgetManager.updateAppWidget(widgetId, RemoteViews(context.packageName, R.layout.widget_board_error))
        }
    }

    /**
     * A single refresh goes through the settings lookup, so an id without board settings draws
     * nothing.
     */
    override suspend fun refreshWidget(widgetId: Int) = updateBoardWidgetById(widgetId)

    /** Each widget is redrawn in its own coroutine; this returns once all of them are done. */
    override suspend fun refreshWidgets(widgetIds: IntArray) = coroutineScope {
        // Inside coroutineScope, a failure in one redraw cancels the remaining ones and is
        // rethrown to the caller.
        widgetIds.forEach { widgetId -> launch { updateBoardWidgetById(widgetId) } }
    }

    /**
     * Looks up the widget's settings before redrawing. A missing entry means nothing is drawn, and
     * settings of another widget type are reported to ErrorReporter and skipped, as in
     * BoardUuidUpdateJob but without the board filter.
     */
    suspend fun updateBoardWidgetById(widgetId: Int) {
        val settings = widgetSettingsRepository.awaitCurrent()
        val widget = settings.widgets[widgetId]?.let { found ->
            if (found is WidgetSettings.Widget.Board) {
                found
            } else {
                ErrorReporter.report(IllegalStateException("Expected settings for widget $widgetId " +
                    "to be of type ${WidgetSettings.Widget.Board::class.java} but was ${found.javaClass}"))
                null
            }
        }
        if (widget != null) {
            updateBoardWidget(widgetId, widget)
        }
    }

    companion object {
        /**
         * The maximum dimension of a widget in pixels. Used when the actual widget size cannot be determined.
         */
        private const val maxSizeInPx = 1024
    }
}
