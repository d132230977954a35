/*
 * Holds four unrelated suspend bodies in one SuspendLambda of arity two, picked by resumeLabel,
 * with inputs carried in five untyped captured slots plus scope. invoke always goes through
 * create, which builds a fresh instance, and then runs its invokeSuspend once with a Unit result.
 * Label 0 conditionally launches lifecycle work and label 1 posts Trello export progress as a
 * notification. Label 2 assembles a BoardDetails from five queries and a repository, and any other
 * label launches one import task per detected note.
 */
package app.capture2

import android.app.PendingIntent
import androidx.lifecycle.c1_2
import boards.BoardRepository
import boards.NoteImporter
import boards.NoteListLambda
import com.quaranix.postit.R
import com.quaranix.postit.capture.CaptureImage
import com.quaranix.postit.capture.NoteDetectionResult
import com.quaranix.postit.persistence.export.trello.TrelloExportService
import detection.NoteImportTask
import entities.BoardEntity
import extensions.QueryExtensions
import formatting.NumberFormats
import handlers.ResultHandler
import jobs.LifecycleJob
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import loaders.QueryValueLoader
import app.note.BoardDetails
import app.note.SyncState
import app.imaging.DetectedNote
import queries.Query
import tasks.LifecycleTask
import trelloexport.ExportProgress
import trelloexport.ExportRequest
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap

/**
 * What each captured slot holds, and its type, depend on resumeLabel. The casts in invokeSuspend
 * expect exactly the types listed for each branch.
 */
class TrelloBoardExportCoroutine(
    val captured1: Any?,
    val captured2: Any?,
    val captured3: Any?,
    val captured4: Any?,
    val captured5: Any?,
    completion: Continuation<Any?>?,
    val resumeLabel: Int
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * Holds the first invoke argument for every label except 2, where it holds the board query
     * instead.
     */
    var scope: Any? = null

    constructor(
        boardQuery: Query<*>,
        groupsQuery: Query<*>,
        idsQuery: Query<*>,
        tagsQuery: Query<*>,
        notesQuery: Query<*>,
        repository: BoardRepository,
        completion: Continuation<Any?>?
    ) : this(groupsQuery, idsQuery, tagsQuery, notesQuery, repository, completion, 2) {
        // The board query goes into scope and the other inputs shift down one slot, so captured1
        // to captured5 hold the groups, ids, tags and notes queries and then the repository.
        scope = boardQuery
    }

    @Suppress("UNCHECKED_CAST")
    override fun create(
        value: Any?,
        completion: Continuation<*>
    ): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        // Label 2 rebuilds through the secondary constructor and ignores value, so its scope keeps
        // the board query rather than the invoke argument.
        if (resumeLabel == 2) {
            return TrelloBoardExportCoroutine(
                scope as Query<*>,
                captured1 as Query<*>,
                captured2 as Query<*>,
                captured3 as Query<*>,
                captured4 as Query<*>,
                captured5 as BoardRepository,
                continuation
            ) as Continuation<Unit>
        }
        val instance =
            TrelloBoardExportCoroutine(captured1, captured2, captured3, captured4, captured5, continuation, resumeLabel)
        // For the other labels the argument becomes scope. Label 1 reads it as the boards map,
        // while labels 0 and above 2 pass it on to up.a0_2.B.
        instance.scope = value
        return instance as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val coroutine = create(p1, p2 as Continuation<*>) as TrelloBoardExportCoroutine
        return when (resumeLabel) {
            // Labels 0 and 1 return Unit to the caller. Label 2 returns the details or null, and
            // higher labels return the list built from the launches.
            0, 1 -> {
                coroutine.invokeSuspend(Result.success(Unit))
                Unit
            }

            else -> coroutine.invokeSuspend(Result.success(Unit))
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val unit = Unit
        return when (resumeLabel) {
            0 -> {
                val session = captured4 as CaptureSession
                val owner = captured3 as c1_2
                val coroutineScope = scope as up.y_2
                // The two flags are checked independently, so none, one or both launches happen.
                // LifecycleTask additionally receives the result handler from captured5.
                if ((captured1 as BooleanLambda).invoke() as Boolean) {
                    up.a0_2.B(coroutineScope, null, null, LifecycleTask(owner, session, captured5 as ResultHandler, null, 8), 3)
                }
                if ((captured2 as BooleanLambda).invoke() as Boolean) {
                    up.a0_2.B(coroutineScope, null, null, LifecycleJob(owner, session, null, 19), 3)
                }
                unit
            }

            1 -> {
                val boards = scope as Map<*, *>
                (captured1 as Ref.ObjectRef<Any?>).element = boards
                val progress = ExportProgress(boards)
                val service = captured2 as TrelloExportService
                service.trelloBoardExporter.export(captured3 as String, progress)
                val completed = progress.completed
                // A notification is posted only once at least one item is complete. Example: 3 of
                // 12 done gives 0.25, formatted by the percentage format and shown with a
                // determinate bar at 3 of 12.
                if (completed > 0) {
                    val builder = service.createNotificationBuilder(
                        (captured4 as ExportRequest).name,
                        captured5 as PendingIntent
                    )
                    builder.setContentTitle(
                        service.resources.getQuantityString(R.plurals.export_exportingBoard_title, boards.size)
                    )
                    val percentageFormat = service.percentFormat
                    val total = progress.total
                    NumberFormats.configure(percentageFormat, total)
                    builder.setContentText(percentageFormat.format(completed.toFloat() / total))
                    builder.setProgress(total, completed, false)
                    val notification = builder.build()
                    // Posting with the fixed id 1 replaces the previous progress notification
                    // instead of adding another.
                    service.notificationManager().notify(1, notification)
                }
                unit
            }

            2 -> {
                var details: Any? = null
                // Returns null rather than throwing when the board query has no current board.
                val board = (scope as Query<*>).current() as BoardEntity?
                if (board != null) {
                    val groupsQuery = captured1 as Query<*>
                    val idsQuery = captured2 as Query<*>
                    val tagsQuery = captured3 as Query<*>
                    val notesQuery = captured4 as Query<*>
                    val repository = captured5 as BoardRepository
                    // Each group list and the map around it are wrapped read-only before they
                    // reach the notes builder and BoardDetails.
                    val groups = Collections.unmodifiableMap(
                        (groupsQuery.lazyValue(QueryValueLoader(groupsQuery, 2)).value as Map<*, *>).entries
                            .associate { entry -> entry.key to Collections.unmodifiableList(entry.value as List<*>) }
                    )
                    val ids = QueryExtensions.toSet(idsQuery)
                    val tags = Collections.unmodifiableMap(
                        tagsQuery.lazyValue(QueryValueLoader(tagsQuery, 1)).value as Map<*, *>
                    )
                    // NoteListLambda is given this empty list plus the groups and tags. The list
                    // that the notes query's lazyValue yields is then wrapped read-only.
                    val noteList = ArrayList<Any?>()
                    val notes = Collections.unmodifiableList(
                        notesQuery.lazyValue(NoteListLambda(noteList, notesQuery, groups, tags, 0)).value as List<*>
                    )
                    // The background is looked up only when the board has a background id, and is
                    // null otherwise.
                    val background = board.backgroundId?.let { repository.backgrounds().find(it) }
                    // The three fields that do not come from the board entity are fixed here as
                    // null, false and SyncState.NONE.
                    details = BoardDetails(
                        board.id, board.title, board.type, board.createdAt, board.order, ids, notes,
                        board.locked, board.description, background,
                        null, false, SyncState.NONE, board.updatedAt
                    )
                }
                details
            }

            else -> {
                val coroutineScope = scope as up.y_2
                val notes = captured1 as List<*>
                val importer = captured2 as NoteImporter
                val detectionResult = captured3 as NoteDetectionResult
                val image = captured4 as CaptureImage
                val crops = captured5 as LinkedHashMap<*, *>
                // One NoteImportTask is launched per detected note, and all of them share the same
                // importer, detection result, image and crop map. The returned list holds the
                // value of each launch call in note order.
                notes.map { note ->
                    up.a0_2.B(
                        coroutineScope,
                        up.j0_2.a,
                        null,
                        NoteImportTask(importer, detectionResult, image, note as DetectedNote, crops, null),
                        2
                    )
                }
            }
        }
    }
}
