/*
 * Exports a list of boards to Lucid while running as a foreground service, turning each board's
 * groups and notes into shapes of a one-page JSON document. The document is zipped and uploaded as
 * a multipart form. Each board's upload is a flow of BoardProgress, and export combines these
 * flows. Every combined value goes both to the exporter and to the progress notification. Once
 * every board has a document id, the ids and edit links are published as ExportComplete and one
 * analytics event is logged per board. Cancellation and errors are published as ExportCancelled or
 * ExportFailed instead, and the foreground state is dropped on every exit.
 */
package com.quaranix.postit.persistence.export.lucid

import android.app.Notification
import android.app.PendingIntent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Parcelable
import androidx.core.app.NotificationCompat
import app.analytics.SharingAnalytics
import app.content.ActiveState
import app.content.ActiveStateHolder
import app.content.ErrorReporter
import app.content.awaitFirst
import app.debugmenu.ConfigurationException
import app.export2.BoardBounds
import app.export2.ExportComplete
import app.export2.ExportFailed
import app.export2.FailureReason
import app.geo.ItemId
import app.geo.NoteId
import app.network2.NetworkProvider
import app.persistence.Database
import app.sync.SyncController
import app.sync.loadBoard
import boards.Arguments
import boards.BoardExportService
import boards.BoardExporter
import boards.BoardProgress
import boards.Progress
import com.quaranix.postit.R
import com.quaranix.postit.feature.lucid.api.LucidApi
import com.quaranix.postit.persistence.accounts.AccountsRepository
import exporting.ExportCancelled
import exporting.ExportedBoard
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import navigation.createExportedBoardsIntent
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import app.notes2.SelectNotesForMiroExport as NoteExportRow
import app.content.NoteColor

class LucidExportService : BoardExportService() {
    
    /**
     * Receives every state published for an export tag: each Progress, then exactly one of
     * ExportComplete, ExportCancelled or ExportFailed.
     */
    @Inject lateinit var lucidBoardExporter: BoardExporter
    /**
     * Its current state decides whether the completion or failure notification is posted; with the
     * app ACTIVE only the exporter is told.
     */
    @Inject lateinit var activityHelper: ActiveStateHolder
    @Inject lateinit var analytics: SharingAnalytics
    @Inject lateinit var accountsRepository: AccountsRepository
    @Inject lateinit var networking: NetworkProvider
    @Inject lateinit var lucidApi: LucidApi
    @Inject lateinit var database: Database
    @Inject lateinit var syncController: SyncController

    override suspend fun startExport(exportId: String, arguments: Parcelable) {
        // The arguments must be boards.Arguments, or the cast throws before the service enters the
        // foreground.
        export(exportId, arguments as Arguments)
    }

    /**
     * Id of the foreground notification; progress updates reuse it to replace that notification in
     * place, and end notifications use the next id.
     */
    private val DEFAULT_ID = 5
    /**
     * Percent format rounded down, so 2 of 3 finished steps shows 66%, not 67%, and 100% appears
     * only when all steps are done.
     */
    val numberFormat = NumberFormat.getPercentInstance().apply {
        roundingMode = RoundingMode.DOWN
    }

    /**
     * Builds the first foreground notification; the pluralised text depends on the board count,
     * and the big-text style keeps long text from being cut off.
     */
    fun createNotification(
        boardCount: Int,
        contentIntent: PendingIntent,
        deleteIntent: PendingIntent,
    ): Notification =
        resources
            .getQuantityText(R.plurals.export_lucidExportPreparingExport_text, boardCount)
            .let { text ->
                createCancelableNotification(contentIntent, deleteIntent).apply {
                    setContentTitle(getText(R.string.export_lucidExportPreparingExport_title))
                    setContentText(text)
                    setStyle(NotificationCompat.BigTextStyle().bigText(text))
                }.build()
            }

    suspend fun export(tag: String, args: Arguments) {
        // Also used as the cancel action on progress notifications, so dismissing the notification
        // can cancel the export under the same tag.
        val deletePendingIntent = createExportPendingIntent(tag)

        // Only newer releases get the data-sync foreground service type; older ones use the
        // overload without a type.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            startForeground(DEFAULT_ID, createNotification(args.boards.size, args.notificationContentIntent, deletePendingIntent), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(DEFAULT_ID, createNotification(args.boards.size, args.notificationContentIntent, deletePendingIntent))
        }

        try {
            // The link of each imported document, by board.
            val documentUrls = ConcurrentHashMap<ItemId, String>()
            // Flows are cold, so no board is loaded or uploaded until combine collects them, which
            // it does concurrently; this is why documentUrls is a concurrent map.
            val boardFlows = args.boards.map { board -> uploadBoard(board as ItemId, documentUrls) }
            // Keys are board uuids, and duplicate boards collapse into one entry; conflate drops
            // values a slow consumer missed, onEach reports each one, and the filter waits until
            // every board has a Lucid id.
            val boardIds = combine(boardFlows) { progress -> progress.associateBy { it.boardUuid.toString() } }
                .conflate()
                .onEach { updateProgressNotification(tag, args, deletePendingIntent, it) }
                .filter { results -> results.values.all { it.lucidBoardId != null } }
                .awaitFirst()

            // Keeps the order of boardIds, which follows args.boards; the url is always present
            // because uploadBoard stores it before emitting the id.
            val boards = boardIds.values.associateTo(LinkedHashMap()) { progress ->
                progress.boardUuid.toString() to ExportedBoard(progress.lucidBoardId!!, documentUrls.getValue(progress.boardUuid))
            }
            // Published before analytics and notifications, so a failure in those steps falls into
            // the generic catch after completion was already reported.
            lucidBoardExporter.exportBoard(tag, ExportComplete(boards))
            // One analytics event per requested board: "SSC" when the stored board is SSC, an
            // empty extra when it is not or when no row is found.
            args.boards
                .map { itemId -> database.boardQueries.selectByUuid(itemId as ItemId).executeAsOneOrNull() }
                .forEach { boardDetails ->
                    val boardTypeExtra = when (boardDetails?.isSsc()) {
                        true -> "SSC"
                        else -> ""
                    }
                    SharingAnalytics.logLucidSharing(analytics, boardTypeExtra)
                }

            // Posted only when the app is not ACTIVE; the intent opens the list of exported
            // boards.
            if (activityHelper.state.value != ActiveState.ACTIVE) {
                val activityPendingIntent = PendingIntent.getActivity(
                    this@LucidExportService,
                    0,
                    createExportedBoardsIntent(this@LucidExportService, boards.values),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

                val n = createProgressNotification(activityPendingIntent).apply {
                    setContentTitle(getText(R.string.export_lucidExportComplete_title))
                    setContentText(this@LucidExportService.resources.getQuantityText(R.plurals.export_lucidExportComplete_text, boardIds.size))
                }.build()
                // Tag and id differ from the foreground notification, which the finally block
                // removes, so this notification stays after the service leaves the foreground.
                notificationManager.notify(tag, DEFAULT_ID + 1, n)
            }
        } catch (e: CancellationException) {
            // Cancellation is reported to the exporter and not rethrown.
            lucidBoardExporter.exportBoard(tag, ExportCancelled)
        } catch (e: Exception) {
            ErrorReporter.report(e, "Lucid export failed")
            // Only an IOException can mean NO_NETWORK, and only while the device is offline; a
            // missing board (ConfigurationException), a failed HTTP reply while online and every
            // other error map to UNKNOWN.
            val exportErrorType =  when (e) {
                is IOException -> when {
                    networking.isOnline -> ExportFailed(FailureReason.UNKNOWN)
                    else -> ExportFailed(FailureReason.NO_NETWORK)
                }
                else -> ExportFailed(FailureReason.UNKNOWN)
            }

            lucidBoardExporter.exportBoard(tag, exportErrorType)
            
            // As on success, a failure notification appears only when the app is not ACTIVE,
            // reusing the tag and id of the completion notification.
            if (activityHelper.state.value != ActiveState.ACTIVE) {
                val text = getText(R.string.export_lucidExportFailed_text)

                val n = createProgressNotification(args.notificationContentIntent).apply {
                    setContentTitle(getText(R.string.export_lucidExportFailed_title))
                    setContentText(text)
                    setStyle(NotificationCompat.BigTextStyle().bigText(text))
                }.build()
                notificationManager.notify(tag, DEFAULT_ID + 1, n)
            }
        } finally {
            // Runs after success, failure and cancellation alike, removing the progress
            // notification as well.
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
    }

    /** Publishes the boards' progress and, once a step is done, shows the share of finished steps in the foreground notification. */
    private fun updateProgressNotification(tag: String, args: Arguments, cancelIntent: PendingIntent, boards: Map<String, BoardProgress>) {
        // Built from the combined map, so each update holds every board's latest step counts.
        val progress = Progress(boards)
        lucidBoardExporter.exportBoard(tag, progress)
        // No notification is posted until at least one step is done, which also keeps the
        // division below from running with a zero total.
        if (progress.done > 0) {
            val notification = createCancelableNotification(args.notificationContentIntent, cancelIntent)
                .setContentTitle(resources.getQuantityString(R.plurals.export_exportingBoard_title, boards.size))
                .setContentText(numberFormat.format(progress.done / progress.total.toFloat()))
                .setProgress(progress.total, progress.done, false)
                .build()
            // Posted without a tag under the foreground id, so it replaces the foreground
            // notification rather than adding a new one.
            notificationManager.notify(DEFAULT_ID, notification)
        }
    }

    /**
     * Imports one board as a Lucid document: its groups as titled rectangles and its notes as
     * sticky notes, placed as on the board. Emits the board's progress before and after the
     * upload; the document's id (and its link in [documentUrls]) once it is made.
     */
    private fun uploadBoard(itemId: ItemId, documentUrls: MutableMap<ItemId, String>): Flow<BoardProgress> = flow {
        // A missing board throws, which fails the whole combined export, not just this board.
        val board = syncController.loadBoard(itemId)
            ?: throw ConfigurationException("Board not found (uuid $itemId)")
        val origin = board.bounds
        // The board's size in Lucid units; shape positions below are offsets from the board's
        // top-left corner, so that corner becomes 0,0.
        val boardBounds = BoardBounds(0, 0, toLucidUnits(origin.width()), toLucidUnits(origin.height()))
        // The first emission has no Lucid id and 0 of 1 steps done, so combine can emit as soon as
        // every board has loaded.
        emit(BoardProgress(itemId, null, boardBounds, 0, 1))

        // Only notes with a text or colour have a row.
        val rows: Map<NoteId, NoteExportRow> = database.noteDao.selectNotesForMiroExport(board.boardInfo.uuid)
            .executeAsList().associateBy { it.uuid }
        // Ids come from the running shape count, so they are unique on the page: a group with two
        // notes yields group-0, note-1 and note-2, and the next group is group-3.
        val shapes = ArrayList<Shape>()
        for (group in board.groupsView) {
            val frame = group.frame
            // Groups are white rectangles with a grey one-pixel border, and the group title is the
            // text.
            shapes += Shape(
                id = "group-${shapes.size}",
                type = "rectangle",
                boundingBox = BoundingBox(toLucidUnits(frame.left - origin.left), toLucidUnits(frame.top - origin.top),
                    toLucidUnits(frame.width()), toLucidUnits(frame.height())),
                style = Style(Fill("color", "#FFFFFF"), Stroke("#BDBDBD", 1, "solid")),
                text = group.title,
            )
            for (note in group.noteList.items) {
                // Note frames are relative to their group.
                val row = rows[NoteId(note.state.uuid.raw)]
                // Digital text wins only if it is not empty; otherwise the user's text is used,
                // even if empty, then the detected text. Notes without a row get null text.
                val text = row?.digitalText?.takeIf { it.isNotEmpty() } ?: row?.userProvidedText ?: row?.detectedText
                // The edited colour beats the original one, and notes without either get the
                // default yellow.
                val color = row?.editedBackgroundColor ?: row?.originalBackgroundColor ?: NoteColor.MMM_YELLOW.colorInt
                // Masking drops the alpha byte before formatting, e.g. 0xFFFFEB3B becomes #FFEB3B,
                // and the rotation is converted to degrees, e.g. 0.5236 gives about 30.
                shapes += Shape(
                    id = "note-${shapes.size}",
                    type = "stickyNote",
                    boundingBox = BoundingBox(toLucidUnits(note.frame.left + frame.left - origin.left),
                        toLucidUnits(note.frame.top + frame.top - origin.top),
                        toLucidUnits(note.frame.width()), toLucidUnits(note.frame.height()),
                        Math.toDegrees(note.rotation.toDouble()).toFloat()),
                    style = Style(Fill("color", "#%06X".format(color and 0xFFFFFF))),
                    text = text,
                )
            }
        }
        // The whole board goes on a single page named after the board.
        val document = Document(1, listOf(Page("page-1", board.boardInfo.name, shapes)))
        // A Lucid import file is a ZIP archive holding the document as document.json.
        val file = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { zip ->
                zip.putNextEntry(ZipEntry("document.json"))
                // Uses the Moshi built in the companion, since the default lookup would not find
                // the generated adapters.
                zip.write(documentMoshi.adapter(Document::class.java).toJson(document).toByteArray())
                zip.closeEntry()
            }
        }.toByteArray()
        // The file part is named after the board with a .lucid extension, and the product field
        // asks for a Lucidspark document.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", "${board.boardInfo.name}.lucid", file.toRequestBody(LUCID_FILE_TYPE.toMediaType()))
            .addFormDataPart("title", board.boardInfo.name)
            .addFormDataPart("product", "lucidspark")
            .build()
        // Suspends until the server replies; cancelling the collecting coroutine cancels the
        // upload too.
        val response = lucidApi.uploadDocument(body)
        val created = response.body()
        // A failed status or empty body becomes an IOException, which export reports as NO_NETWORK
        // if the device is offline and UNKNOWN otherwise.
        if (!response.isSuccessful || created == null) throw IOException("Lucid import failed: HTTP ${response.code()}")
        // Must come before the next emission, because export reads this url as soon as every board
        // has emitted an id.
        documentUrls[itemId] = created.editUrl
        // The final emission carries the document id and 1 of 1 steps done, which lets the
        // export's filter pass once all boards reach it.
        emit(BoardProgress(itemId, created.documentId, boardBounds, 1, 1))
    }

    companion object {
        /** Moshi with the document model's generated adapters, null-safe as Moshi serves generated adapters (they are named for the board writer, so Moshi does not find them by itself). */
        private val documentMoshi: Moshi = Moshi.Builder().add(JsonAdapter.Factory { type, _, moshi ->
            when (type) {
                // Returning null for all other types lets Moshi fall back to its built-in
                // adapters, such as those for String, Int and List.
                Document::class.java -> LucidBoardWriter_DocumentJsonAdapter(moshi)
                Page::class.java -> LucidBoardWriter_PageJsonAdapter(moshi)
                Shape::class.java -> LucidBoardWriter_ShapeJsonAdapter(moshi)
                BoundingBox::class.java -> LucidBoardWriter_BoundingBoxJsonAdapter(moshi)
                Style::class.java -> LucidBoardWriter_StyleJsonAdapter(moshi)
                Fill::class.java -> LucidBoardWriter_FillJsonAdapter(moshi)
                Stroke::class.java -> LucidBoardWriter_StrokeJsonAdapter(moshi)
                else -> null
            }?.nullSafe()
        }).build()

        /** The media type of a Lucid standard import file. */
        private const val LUCID_FILE_TYPE = "x-application/vnd.lucid.standardImport"

        // Scales a length by 160 / 76.2, rounded to the nearest integer.
        @JvmStatic
        fun toLucidUnits(size: Float): Int = (size * 160 / 76.2).roundToInt()
    }
}
