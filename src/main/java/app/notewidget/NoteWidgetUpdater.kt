/*
 * Renders home-screen note widgets by drawing a note's image into a RemoteViews layout and pushing
 * it through AppWidgetManager. updateNotes and refreshWidget look up each widget's stored settings
 * and hand Note widgets to updateWidget. updateWidget works out a pixel budget from the widget
 * options and the screen, loads the note, its details, board id and image, then builds either the
 * note layout or an error layout. If the system rejects the finished views, a second error layout
 * is pushed instead.
 */
package app.notewidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.view.WindowManager
import android.widget.RemoteViews
import androidx.core.graphics.scale
import app.bitmap.rotate
import app.content.ErrorReporter
import app.di.AppIntents
import app.enhance.data.ImageSize
import app.enhance.data.WidgetUpdater
import app.geo.SyncId
import app.math.roundToStep
import app.navigation.InitiatedFrom
import app.navigation.ShowBoardDestination
import app.rotation.rotationCode
import app.shape.toActivityIntent
import app.sync.NoteRepository as BoardRepositoryImpl
import app.sync.ImageProcessor
import app.sync.ImageRepository
import app.sync.SyncController
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.R
import com.quaranix.postit.feature.widget.common.WidgetSettings
import com.quaranix.postit.feature.widget.common.WidgetSettingsRepository
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import whatsnew.DeferredTask
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Implements WidgetUpdater for Note widgets; the injected scope only runs the fire-and-forget work
 * started by updateNotes.
 */
class NoteWidgetUpdater @Inject constructor(
    val context: Context,
    private val scope: CoroutineScope,
    private val widgetSettingsRepository: WidgetSettingsRepository,
    private val boardRepository: SyncController,
    private val imageRepository: ImageProcessor,
    private val appContract: AppIntents,
) : WidgetUpdater {

    /**
     * Fetched once at construction and reused for the options lookup and every update.
     */
    private val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)

    /**
     * Returns at once; the launched coroutine refreshes matching Note widgets one after another,
     * and a set that matches no widget refreshes nothing.
     */
    override fun updateNotes(noteUuids: Set<SyncId>) {
        scope.launch {
            widgetSettingsRepository.awaitCurrent().widgets
                .filterValues { it is WidgetSettings.Widget.Note && it.noteUuid in noteUuids }
                .keys
                .forEach { refreshWidget(it) }
        }
    }

    /**
     * Suspends for the settings-independent lookups and the IO-bound image fetch; errorIntent is
     * only called when an error layout is built.
     */
    suspend fun updateWidget(widgetId: Int, settings: WidgetSettings.Widget.Note, errorIntent: () -> PendingIntent) {
        Timber.d("Updating widget with ID %d", widgetId)
        val options = appWidgetManager.getAppWidgetOptions(widgetId)
        // Without size options the fallback is 512 divided by density, e.g. density 2.0 gives 256
        // dp, which about equals 512 pixels at that density.
        val defaultDesiredSizeDp = (512 / context.resources.displayMetrics.density).roundToInt()
        val maxWidth = ResourceUtils.dpToPx(context.resources, options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, defaultDesiredSizeDp).toFloat())
        val maxHeight = ResourceUtils.dpToPx(context.resources, options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, defaultDesiredSizeDp).toFloat())
        // Worked example: a 1080x2400 screen gives sqrt(1080 * 1.5 * 2400) = sqrt(3,888,000),
        // about 1971 pixels.
        val maxBitmapDimension = run {
            val size = Point()
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getRealSize(size)
            // Largest bitmap side allowed, derived from 1.5 times the screen area
            sqrt(size.x.toFloat() * 1.5f * size.y.toFloat()).toInt()
        }

        // Clamps each axis to maxBitmapDimension, e.g. a 2500-pixel max width becomes 1971 on the
        // screen above.
        val requestedWidth = if (maxWidth > maxBitmapDimension) maxBitmapDimension else maxWidth
        val requestedHeight = if (maxHeight > maxBitmapDimension) maxBitmapDimension else maxHeight

        // The cast throws ClassCastException if the injected SyncController is not that concrete
        // repository; the Boolean result feeds the check below.
        val note = (boardRepository as BoardRepositoryImpl).fetchNote(settings.noteUuid)
        val noteDetails = boardRepository.getNoteDetails(noteUuid = settings.noteUuid)
        val boardUuid = boardRepository.getBoardUuid(noteUuid = settings.noteUuid)

        // The size class chosen for the requested pixels is capped at SIZE_1024 by ImageSize
        // comparison.
        val imageSize = (imageRepository as ImageRepository).pickSize(
            width = requestedWidth,
            height = requestedHeight,
        ).let { imageSize -> if (imageSize > ImageSize.SIZE_1024) ImageSize.SIZE_1024 else imageSize }
        // Declared var so the oversized case below can swap in a scaled copy; a null result leads
        // to the error layout.
        var noteImage: Bitmap? = withContext(Dispatchers.IO) {
            imageRepository.fetchNote(
                noteUuid = settings.noteUuid,
                imageSize = imageSize,
            )
        }

        // Any one of the four lookups failing shows the note-deleted error layout rather than a
        // partial widget.
        val rv = if (!note || noteImage == null || boardUuid == null || noteDetails == null) {
            widgetErrorLayout(
                packageName = context.packageName,
                title = context.getString(R.string.noteWidget_noteDeleted_title),
                text = context.getString(R.string.noteWidget_noteDeleted_text),
                action = context.getString(R.string.common_choose_action),
                intent = errorIntent(),
            )
        } else {
            // An image bigger than the budget is logged and reported but still shown, scaled down
            // first.
            if (noteImage.width > maxBitmapDimension || noteImage.height > maxBitmapDimension) {
                val log = Timber.Forest
                log.w("maxBitmapDimension = %d", maxBitmapDimension)
                log.w("maxSize = %dx%d", maxWidth, maxHeight)
                log.w("requestedSize = %dx%d", requestedWidth, requestedHeight)
                log.w("sizeClass = %s", imageSize)
                log.w("imageSize = %dx%d", noteImage.width, noteImage.height)
                ErrorReporter.report(IllegalArgumentException("Note image is bigger than the max size"))
                // One ratio keeps the aspect ratio, e.g. a 2048x1024 image with a 1971 budget
                // scales by about 0.962 to roughly 1971x986.
                val scaleRatio = (maxBitmapDimension.toFloat() / maxOf(noteImage.width, noteImage.height))
                noteImage = noteImage.scale(
                    width = (noteImage.width * scaleRatio).roundToInt(),
                    height = (noteImage.height * scaleRatio).roundToInt(),
                )
            }

            // Retrieve the widget layout
            RemoteViews(context.packageName, R.layout.widget_note).apply {
                // The tint prefers the edited background colour, then the original one, then
                // transparent.
                setInt(
                    R.id.background,
                    "setColorFilter",
                    noteDetails.editInfo?.backgroundColor ?:
                    noteDetails.originalBackgroundColor ?: Color.TRANSPARENT
                )

                // Attach an on-click listener to the image
                setOnClickPendingIntent(
                    R.id.image_view, PendingIntent.getActivity(
                        context,
                        0,
                        appContract.noteViewRoute
                            .createIntent(
                                context,
                                ShowBoardDestination(
                                    boardUuid = boardUuid,
                                    selectedNoteUuid = settings.noteUuid,
                                    initiatedFrom = InitiatedFrom.WIDGET,
                                )
                            )
                            .toActivityIntent(),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                    )
                )
                // Math.toDegrees treats layoutRotation as radians, e.g. 1.6 becomes about 91.7
                // degrees before roundToStep(90f) and roundToInt give the integer passed to
                // rotationCode.
                setImageViewBitmap(
                    R.id.image_view,
                    noteImage.rotate(
                        Math.toDegrees(noteDetails.layoutRotation.toDouble()).toFloat()
                            .roundToStep(90f)
                            .roundToInt()
                            .rotationCode
                    )
                )
            }
        }

        // updateAppWidget can throw IllegalArgumentException, for example when the views carry
        // more bitmap memory than the system allows.
        try {
            appWidgetManager.updateAppWidget(widgetId, rv)
        } catch (e: IllegalArgumentException) {
            Timber.e(e, "Failed to update widget")
            // The fallback layout uses the load-error text rather than the note-deleted text, so
            // the user can tell the two failures apart.
            val viewWithError = widgetErrorLayout(
                packageName = context.packageName,
                title = context.getString(R.string.noteWidget_widget_title),
                text = context.getString(R.string.noteWidget_loadError_label),
                action = context.getString(R.string.common_choose_action),
                intent = errorIntent(),
            )
            // This second update is not guarded, so an exception here reaches the caller.
            appWidgetManager.updateAppWidget(widgetId, viewWithError)
        }
    }

    /**
     * An unknown widget id does nothing; settings of another type are reported and then skipped,
     * because the as? cast yields null.
     */
    override suspend fun refreshWidget(widgetId: Int) {
        val settings = widgetSettingsRepository.awaitCurrent()
        settings.widgets[widgetId]
            ?.let { widget ->
                when (widget) {
                    is WidgetSettings.Widget.Note -> Unit
                    else -> ErrorReporter.report(
                        IllegalStateException("Expected settings for widget $widgetId to be of type ${WidgetSettings.Widget.Note::class.java} but was ${widget.javaClass}")
                    )
                }
                widget as? WidgetSettings.Widget.Note
            }
            ?.let { widgetSettings ->
                updateWidget(
                    widgetId = widgetId,
                    settings = widgetSettings,
                    // "Choose" opens the widget's configuration to pick its note again.
                    errorIntent = { DeferredTask(this, widgetId, 1)() as PendingIntent },
                )
            }
    }
}
