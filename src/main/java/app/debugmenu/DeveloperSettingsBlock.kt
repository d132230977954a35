/*
 * One function object whose behavior depends on an integer kind, with eight untyped constructor
 * slots that each kind casts to its own types. Kind 0 fills a lazy list with developer-settings
 * rows, some gated by config flags. Kinds 1 and 2 run as transaction bodies: kind 1 records a
 * created note and refreshes its group thumbnail, kind 2 stores OCR results for a batch and
 * updates timestamps for the ids it resolves. Kind 3, kind 4 and the fallback bind parameters onto
 * a prepared statement. Callers must fill the slots in the order each kind casts them, or invoke
 * fails with a ClassCastException.
 */
package app.debugmenu

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import app.capi.Await
import query.ColumnAdapter
import app.cash.sqldelight.TransactionWithoutReturn
import app.outcome.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement
import app.compose.SettingsStateUpdater
import app.core2.AppInfo
import app.persistence.Database
import app.settings.stores.AppDatabase
import app.board.layout.NoteGroup
import app.board.layout.OverlayController
import app.board2.NoteCreateTask
import app.content.ParcelableUuid2
import app.enhance.data.EnhancedNoteInfo
import app.geo.ClientId
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.SyncId
import app.imaging.DetectedNote
import app.intents.ContactIntentFactory
import app.notes.NoteBatchRequest
import app.notes.NoteImageBatch
import app.notes.NoteWithText
import app.notes.util.FragmentUtils
import app.notes2.BoardQueries
import app.notes2.Capture
import app.notes2.NoteOcrInfoQueries
import app.notes2.NoteQueries
import app.notes2.ObservedQuery
import app.notes2.QueryCallbackMapper
import app.notes2.RowMapper
import app.notes2.RowMapper2
import app.notes2.UuidAdapters
import app.note.SyncState
import app.renderer.DescriptorRenderer
import app.storage.BoardStore
import app.store.SqlUtil
import app.sync.ResultMapper
import com.quaranix.postit.capture.NoteDetectionResult
import com.quaranix.postit.persistence.settings.Settings
import kotlinx.coroutines.CoroutineScope
import java.time.Instant
import java.util.Locale
import java.util.UUID
import kotlin.jvm.internal.Ref

// Several lambda bodies sharing one class; [kind] selects which one runs.
class DeveloperSettingsBlock(
    private val Database: Any?,
    private val NoteDetectionResult: Any?,
    private val NoteCreateTask: Any?,
    private val NoteGroup: Any?,
    private val Capture: Any?,
    private val DetectedNote: Any?,
    private val OverlayController: Any?,
    private val EnhancedNoteInfo: Any?,
    private val kind: Int
) :Function1<Any?, Any?> {
    /**
     * Always returns Unit; kind 2 may leave early when its query finds no matching notes.
     */
    override fun invoke(input: Any?): Any? {
        when (this.kind) {
            0 -> {
                val config = this.Database as DeveloperSettingsConfig
                val appInfo = this.NoteDetectionResult as AppInfo
                val settings = this.NoteCreateTask as Settings
                val captureDependencies = this.NoteGroup as CaptureDependencies
                val scopeDispatcher = this.Capture as CoroutineScope
                val navigationHandler = this.DetectedNote as NavigationHandler
                val context = this.OverlayController as Context
                val settingsUpdater = this.EnhancedNoteInfo as SettingsStateUpdater
                // Each item call appends one row, so the order of the calls below is the order of
                // rows on screen; every row wraps its content with a fixed key.
                val scope = input as LazyListScope
                scope.item(
                    content = Await.composableLambda(
                        MultiContentLambda(0, appInfo),
                        488522838,
                        true
                    )
                )
                scope.item(
                    content = Await.composableLambda(
                        SettingsItemContent(settings, 1),
                        1580370523,
                        true
                    )
                )
                scope.item(
                    content = Await.composableLambda(
                        MultiContentLambda(1, captureDependencies),
                        -2142638081,
                        true
                    )
                )
                scope.item(
                    content = Await.composableLambda(
                        RemoteConfigItem(
                            scopeDispatcher,
                            navigationHandler,
                            context,
                            captureDependencies
                        ),
                        -1484255202,
                        true
                    )
                )
                // Shown only when the config flag is set; the product-listing, OCR and LeakCanary
                // rows further down are gated the same way.
                if (config.hasThemePlayGround) {
                    scope.item(content = ComposableSlotsC.fifthContent)
                }
                scope.item(
                    content = Await.composableLambda(
                        NoteDebugInfoItem(settings),
                        -825872323,
                        true
                    )
                )
                scope.item(
                    content = Await.composableLambda(
                        SettingsItemContent(settings, 2),
                        -167489444,
                        true
                    )
                )
                if (config.hasProductListing) {
                    scope.item(content = ComposableSlotsC.sixthContent)
                }
                if (config.hasOcr) {
                    scope.item(content = ComposableSlotsC.seventhContent)
                }
                scope.item(
                    content = Await.composableLambda(
                        AnalyticsLoggingItem(settings),
                        490893435,
                        true
                    )
                )
                scope.item(
                    content = Await.composableLambda(
                        SettingsScreenLambda(
                            settings,
                            0,
                            config
                        ),
                        1149276314,
                        true
                    )
                )
                // Unlike the other settings rows, this one depends on the LeakCanary flag.
                if (config.hasLeakCanary) {
                    scope.item(
                        content = Await.composableLambda(
                            SettingsItemContent(settings, 3),
                            1126115617,
                            true
                        )
                    )
                }
                scope.item(
                    content = Await.composableLambda(
                        SettingsItemContent(settings, 0),
                        1807659193,
                        true
                    )
                )
                // Added unconditionally and built from no per-call values.
                scope.item(content = ComposableSlotsC.eighthContent)
                // The last row is the only one in this kind built from the settings updater
                // instead of the settings snapshot.
                scope.item(
                    content = Await.composableLambda(
                        SettingsItemRowLambda(settingsUpdater),
                        -1170542345,
                        true
                    )
                )
            }
            1 -> {
                val database = this.Database as Database
                val detectionResult = this.NoteDetectionResult as NoteDetectionResult
                val noteCreateTask = this.NoteCreateTask as NoteCreateTask
                val noteGroup = this.NoteGroup as NoteGroup
                val capture = this.Capture as Capture
                val detectedNote = this.DetectedNote as DetectedNote
                val overlay = this.OverlayController as OverlayController
                val enhancedInfo = this.EnhancedNoteInfo as EnhancedNoteInfo
                val transaction = input as TransactionWithoutReturn
                // Cast to reach the individual stores; the uncast database is still what
                // recordNoteCreation receives below.
                val appDatabase = database as AppDatabase
                // Stores the detection result as JSON under the task's content uuid, cast to a
                // folder id; the same cast value is the folder passed to recordNoteCreation.
                appDatabase.sessionStore.saveFolderJson(
                    detectionResult.toJson(),
                    noteCreateTask.contentUuid as FolderId
                )
                ContactIntentFactory.attachToState(
                    appDatabase.cacheStore,
                    noteGroup.state
                )
                // Records the creation with the board from the capture, the task's group, the
                // detected note, overlay state and enhancement info.
                Await.recordNoteCreation(
                    database,
                    capture.boardUuid,
                    noteCreateTask.groupUuid,
                    detectedNote,
                    overlay.state,
                    noteCreateTask.contentUuid as FolderId,
                    enhancedInfo
                )
                val boardQueries = appDatabase.profileStore
                // A fresh random uuid becomes the group's new thumbnail id and is stamped with the
                // current time, so each run yields a different id.
                val uuid = UUID.randomUUID()
                boardQueries.updateThumbnailByGroup(
                    ParcelableUuid2(uuid),
                    Instant.now(),
                    noteCreateTask.groupUuid
                )
            }
            2 -> {
                val database = this.Database as Database
                val batch = this.NoteDetectionResult as NoteImageBatch
                val db = this.NoteCreateTask as ClientId
                val now = this.NoteGroup as Instant?
                val appInfo = this.Capture as BoardStore
                val mappingResult = this.DetectedNote as List<*>
                val request = this.OverlayController as NoteBatchRequest
                val selectedIds = this.EnhancedNoteInfo as Ref.ObjectRef<Any?>
                val transaction = input as TransactionWithoutReturn
                val appDatabase = database as AppDatabase
                val noteDao = appDatabase.sharedStore
                // Collects the uuid of every note in the batch as the keys to look up.
                val ids = batch.notes.map { packed -> packed.note.uuid }
                val set = with(FragmentUtils) {
                    // Queries those uuids and collects the mapped rows into a set, which is later
                    // matched against note uuids; duplicate ids collapse.
                    ObservedQuery(
                        noteDao,
                        ids,
                        RowMapper2(noteDao, 8),
                        14
                    ).collectToSet()
                }
                // With no matches, no OCR request and no OCR info are written and nothing below
                // runs.
                if (set.isEmpty()) return Unit
                val noteQueries = appDatabase.notifyStore
                // The time slot must be non-null for this kind; the !! throws a
                // NullPointerException otherwise.
                noteQueries.insertOcrRequest(
                    db,
                    now!!,
                    "1001",
                    appInfo.appInfo.getSdkName()
                )
                // Only entries whose note uuid appeared in the query result get an OCR info row;
                // others are skipped.
                val iterator1 = mappingResult.iterator()
                while (iterator1.hasNext()) {
                    val noteWithText = iterator1.next() as NoteWithText
                    val note = noteWithText.note
                    if (set.contains(note.uuid)) {
                        val bool = request.withImages
                        // Run count starts at 1 and adds the note's previous runs only for image
                        // requests, with null counting as 0: withImages and ocrRunsCnt 2 gives 3,
                        // without images it gives 1.
                        var cnt = 1
                        if (bool) {
                            cnt += note.ocrRunsCnt ?: 0
                        }
                        appDatabase.billingStore.insertNoteOcrInfo(
                            note.uuid,
                            db,
                            note.contentUuid,
                            noteWithText.text,
                            noteWithText.language,
                            noteWithText.confidence,
                            cnt
                        )
                    }
                }
                // Looks the ids up in chunks of 999.
                val affectedIds: Set<Any?> = set.asSequence()
                    .chunked(999)
                    .flatMap(SliderMode(database, 3))
                    .map(ResultMapper(11))
                    .distinctBy(ResultMapper(10))
                    .toSet()
                // Stored in the shared ref so any holder of the same ref sees the ids after this
                // block; for 2,500 ids the lookup ran as chunks of 999, 999 and 502.
                selectedIds.element = affectedIds
                // Every resolved id gets the same current timestamp.
                appDatabase.profileStore.updateTimestamps(Instant.now(), selectedIds.element as Collection<*>)
                // When OCR is requested, the user-provided text of every matched note is cleared
                // so the new OCR text takes over.
                if (request.withOcr) {
                    val sqlUtil = appDatabase.sharedStore
                    // One placeholder is built per matched id, and the same count is passed to
                    // execute so the binder fills each one.
                    val s1 = SqlUtil.buildParamPlaceholders(set.size)
                    (sqlUtil.delegate as SqlDriver).execute(
                        null,
                        "UPDATE note SET userProvidedText = NULL" +
                                " WHERE uuid IN $s1",
                        set.size,
                        RowMapper(
                            set,
                            26,
                            sqlUtil
                        )
                    )
                    // Queued after the UPDATE, with a fixed identifier and callback.
                    sqlUtil.enqueueTransaction(
                        2002710004,
                        QueryCallbackMapper(13)
                    )
                }
            }
            // Binds seven parameters at indices 0 to 6 in column order; any nullable value binds
            // as SQL NULL.
            3 -> {
                val boardQueries = this.Database as BoardQueries
                val syncState = this.NoteDetectionResult as SyncState
                val start = this.NoteCreateTask as Instant?
                val end = this.NoteGroup as Instant?
                val label = this.Capture as String?
                val type = this.DetectedNote as String?
                val folder = this.OverlayController as String?
                val boardId = this.EnhancedNoteInfo as ItemId
                val statement = input as SqlPreparedStatement
                val adapters = boardQueries.adapters
                // The sync state is bound as text through the enum adapter, not as an ordinal.
                statement.bindString(
                    0,
                    (adapters.enumAdapter as DescriptorRenderer).renderEnumName(syncState)
                )
                // Instants bind as epoch milliseconds: an instant 1.5 seconds after the epoch
                // binds 1500.
                statement.bindLong(1, start?.toEpochMilli())
                statement.bindLong(2, end?.toEpochMilli())
                statement.bindString(3, label)
                statement.bindString(4, type)
                statement.bindString(5, folder)
                // The item id goes through its column adapter, which encodes it as a string.
                statement.bindString(
                    6,
                    (adapters.columnAdapter as ColumnAdapter<ItemId, String>).encode(boardId)
                )
            }
            // Binds one OCR info row: three ids through their uuid adapters, then text, locale,
            // confidence and run count.
            4 -> {
                val noteQueries = this.Database as NoteQueries
                val level1Uuid = this.NoteDetectionResult as ParcelableUuid2
                val clientId = this.NoteCreateTask as ClientId?
                val noteId = this.NoteGroup as NoteId
                val text = this.Capture as String?
                val locale = this.DetectedNote as Locale?
                val confidence = this.OverlayController as Float?
                val runs = this.EnhancedNoteInfo as Int?
                val statement = input as SqlPreparedStatement
                val uuidAdapters = noteQueries.key as UuidAdapters
                statement.bindString(
                    0,
                    uuidAdapters.firstUuidAdapter.encode(level1Uuid)
                )
                // A missing client id binds NULL and skips the adapter.
                statement.bindString(
                    1,
                    clientId?.let {
                        uuidAdapters.secondUuidAdapter.encode(
                            it
                        )
                    }
                )
                statement.bindString(
                    2,
                    uuidAdapters.thirdUuidAdapter.encode(noteId)
                )
                statement.bindString(3, text)
                // The locale binds as its language tag, so Locale.US becomes en-US.
                statement.bindString(4, locale?.toLanguageTag())
                // Float confidence is widened to a double and the Int run count to a long, since
                // the statement binds only those types: 0.5f binds 0.5.
                statement.bindDouble(
                    5,
                    confidence?.let { java.lang.Double.valueOf(it.toDouble()) }
                )
                statement.bindLong(
                    6,
                    runs?.let { java.lang.Long.valueOf(it.toLong()) }
                )
            }
            else -> {
                // Any kind other than 0 to 4 lands here: same column layout as kind 4, but the
                // first column is a sync id and the adapters come from the queries' database
                // field.
                val noteOcr = this.Database as NoteOcrInfoQueries
                val syncId = this.NoteDetectionResult as SyncId
                val clientId = this.NoteCreateTask as ClientId?
                val noteId = this.NoteGroup as NoteId
                val text = this.Capture as String?
                val locale = this.DetectedNote as Locale?
                val confidence = this.OverlayController as Float?
                val runs = this.EnhancedNoteInfo as Int?
                val statement = input as SqlPreparedStatement
                val uuidAdapters = noteOcr.database
                statement.bindString(
                    0,
                    uuidAdapters.firstUuidAdapter.encode(syncId)
                )
                statement.bindString(
                    1,
                    clientId?.let {
                        uuidAdapters.secondUuidAdapter.encode(
                            it
                        )
                    }
                )
                statement.bindString(
                    2,
                    uuidAdapters.thirdUuidAdapter.encode(noteId)
                )
                statement.bindString(3, text)
                statement.bindString(4, locale?.toLanguageTag())
                statement.bindDouble(
                    5,
                    confidence?.let { java.lang.Double.valueOf(it.toDouble()) }
                )
                statement.bindLong(
                    6,
                    runs?.let { java.lang.Long.valueOf(it.toLong()) }
                )
            }
        }
        // Every kind that finishes, including the list-building one, reports Unit to the caller.
        return Unit
    }
}
