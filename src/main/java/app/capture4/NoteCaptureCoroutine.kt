/*
 * Turns a note capture into stored board content. saveCapture creates a note through the
 * repository and generates a group name from the board's existing names when none was given. The
 * two add-from-capture helpers reload a stored capture's detection data and add one note at a
 * location. They render its image alongside loading the target group or layout, write everything
 * in one transaction, then commit the image and notify listeners. runOperations drains a channel
 * of database operations one at a time and reports each outcome through the operation's result,
 * while storeNoteContent renders and stores a bitmap as metadata and strokes save separately, and
 * logSessionStart builds and publishes a session event.
 */
package app.capture4

import android.graphics.Bitmap
import android.os.SystemClock
import boards.metricsFor
import boards.notifyBoardChanged
import com.quaranix.postit.R
import com.quaranix.postit.capture.CaptureImage
import com.quaranix.postit.capture.NoteDetectionResult
import com.quaranix.postit.persistence.internals.DatabaseOperationFailedException
import commands.AddGroupNoteCommand
import commands.AddNoteCommand
import content.NoteContent
import content.NoteContentStore
import database.NoteDatabaseImpl
import db.NoteDatabase
import ed.t1_2
import events.SyncTrigger
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.launch
import loaders.loadBoardLayout
import loaders.loadElementGroup
import model.BoardUuid
import model.CaptureUuid
import model.ImageId
import model.NoteMetadata
import model.NoteStrokes
import mosaic.MosaicElement
import mosaic.NoteItem
import notes.elementGroupOf
import notes.nextGroupName
import persistence.DatabaseOperation
import persistence.DatabaseWorker
import repository.NoteRepositoryImpl
import scanning.ScanSession
import transactions.runInTransaction
import ue.q0_2
import ue.t0_2
import ue.x0_2

/**
 * boardUuid must be set before resolveGroupName runs, and detectionResult before saveCapture runs;
 * both are asserted with !! and throw NullPointerException when null.
 */
class NoteCaptureCoroutine(
   val groupName: String?,
   val captureSaver: CaptureNoteSaver,
   val boardUuid: BoardUuid?,
   val session: ScanSession?,
   val captureUuid: CaptureUuid?,
   val image: CaptureImage?,
   val map: Map<*, *>?,
   val detectionResult: DetectionOutcome?,
) {

   // Picks the next free group name on the board, built from the default group name and the misc alphabet.
   suspend fun resolveGroupName(): String {
      // Both casts assume the concrete repository and database implementations; any other type
      // fails with ClassCastException.
      val repository = captureSaver.noteRepository as NoteRepositoryImpl
      val context = repository.context
      val defaultName = context.getString(R.string.default_group_name)
      val alphabet = context.getString(R.string.common_groupNameAlphabet_misc)
      val database = repository.database as NoteDatabaseImpl
      return t1_2.p(
         database.groupDao.groupNames(boardUuid!!)
      ).let { defaultName.nextGroupName(alphabet, it) }
   }

   // Creates the note from the capture; a group name is generated when none was given.
   suspend fun saveCapture() =
      (captureSaver.noteRepository as NoteRepositoryImpl).createNote(
         boardUuid,
         session,
         groupName ?: resolveGroupName(),
         captureUuid,
         image,
         map,
         detectionResult!!.result,
         detectionResult.durationMs,
      )

   // Runs the queued database operations one by one, completing each operation's result
   // and requesting a sync when the operation asks for one.
   suspend fun ActorScope<DatabaseOperation<*>>.runOperations(
      syncTrigger: tl.a_2<SyncTrigger>,
      worker: DatabaseWorker,
   ) {
      val trace = w7.d_2.a
      // The loop ends only when the channel is closed, and each operation is handled completely,
      // including its sync request, before the next one is received.
      for (pending in channel) {
         val operation = pending as DatabaseOperation<Any?>
         // Queue latency uses elapsedRealtime, so enqueuedAt must come from the same clock; for
         // example, enqueued at 1000 and dequeued at 1250 logs "waited 250ms".
         val waitedMS: Long = SystemClock.elapsedRealtime() - operation.enqueuedAt
         trace.e("%s (waited %dms)", operation, waitedMS)
         try {
            try {
               operation.result.complete(operation.execute(worker, worker.database, trace))
            } catch (e: Exception) {
               // An Exception is logged and handed to the waiting caller instead of propagating,
               // so one failing operation does not end the loop for the rest.
               timber.log.Timber.e(DatabaseOperationFailedException("Could not perform operation $operation", e))
               operation.result.completeExceptionally(e)
            }
            // The sync check sits after the inner try, so sync is requested even when the
            // operation failed, as long as the operation asks for it.
            if (operation.requiresSync()) {
               syncTrigger.get().requestSync()
            }
         } finally {
            // Placed in finally so it runs even when execute fails with a non-Exception throwable
            // or requestSync throws.
            trace.a()
         }
      }
   }

   // Adds the detected note to an element group, renders its image and stores it.
   suspend fun CoroutineScope.addGroupNoteFromCapture(
      command: AddGroupNoteCommand,
      database: NoteDatabase,
      trace: w7.f_2,
      worker: DatabaseWorker,
   ) {
      val location = command.location

      // A missing capture ends the method quietly before anything is changed.
      val record = (database as NoteDatabaseImpl).captureQueries.captureById(command.captureUuid).e() ?: return
      val result = NoteDetectionResult(record.detectionData)
      // The stored detection data is rebuilt and given the original image dimensions before a note
      // is added at location.
      result.setImageSize(record.imageWidth, record.imageHeight)
      trace.b("loadedNoteDetectionResult")

      val suggestedNote = command.suggestedNote
      // A suggested note carried by the command takes precedence over adding a fresh note at
      // location.
      val note = if (suggestedNote == null) {
         result.addNote(location, true)
      } else {
         result.addSuggestedNote(suggestedNote, location, true)
      }
      trace.b("addedNote")

      // Rendering runs in the receiver scope, so it overlaps with loading the group below.
      val imageDeferred = async { command.renderNoteImage(result, note) }

      val group = loadElementGroup(database, command.groupId) ?: return

      // A null image aborts before any write, so the database and image store stay unchanged.
      val noteImage = imageDeferred.await() ?: return
      trace.b("generateNoteImage")

      val element = MosaicElement(
         NoteItem(
            command.boardUuid,
            noteImage.imageId,
            noteImage.source,
            width = note.size.width,
            height = note.size.height,
            rotation = note.rotation,
         )
      )
      // The new element is appended to the existing group rather than forming a group of its own.
      group.addAll(elementGroupOf(arrayOf(element)))

      // All database writes for the note happen in one transaction; the image is committed only
      // after it returns, and listeners are notified last.
      runInTransaction(database) {
         command.saveNote(database, result, group, record, note, element, noteImage)
      }
      trace.b("updatedDatabase")

      command.imageStore.commit(noteImage.imageId)
      for (listener in worker.listeners) {
         notifyBoardChanged(listener, record.boardUuid)
      }
   }

   // Generates the note image and places a new note at the detected note location,
   // then persists the note on its board layout.
   suspend fun CoroutineScope.addNoteFromCapture(
      command: AddNoteCommand,
      database: NoteDatabase,
      trace: w7.f_2,
      worker: DatabaseWorker,
   ) {
      val location = command.location

      val record = (database as NoteDatabaseImpl).captureQueries.captureById(command.captureUuid).e() ?: return
      val result = NoteDetectionResult(record.detectionData)
      result.setImageSize(record.imageWidth, record.imageHeight)
      trace.b("loadedNoteDetectionResult")

      val suggestedNote = command.suggestedNote
      val note = if (suggestedNote == null) {
         result.addNote(location, true)
      } else {
         result.addSuggestedNote(suggestedNote, location, true)
      }
      trace.b("addedNote")

      val imageDeferred = async { command.renderNoteImage(result, note) }

      // Here the target is the capture's board layout, looked up by the record's board, instead of
      // an existing group.
      val layout = loadBoardLayout(database, record.boardUuid) ?: return

      val noteImage = imageDeferred.await() ?: return
      trace.b("generateNoteImage")

      val element = MosaicElement(
         NoteItem(
            command.boardUuid,
            noteImage.imageId,
            noteImage.source,
            width = note.size.width,
            height = note.size.height,
            rotation = note.rotation,
         )
      )
      // The note gets a new group of its own, named by the command and sized from the layout and
      // worker config, which is then placed at the command's position.
      val group = elementGroupOf(arrayOf(element), command.groupName, metricsFor(layout, worker.config))
      layout.place(group, command.position)

      // Persist the note.
      runInTransaction(database) {
         command.saveNote(database, result, record, group, note, element, noteImage, layout)
      }
      trace.b("updatedDatabase")

      // Commit follows the transaction, so a failed save leaves the rendered image uncommitted.
      command.imageStore.commit(noteImage.imageId)
      for (listener in worker.listeners) {
         notifyBoardChanged(listener, layout.board.uuid)
      }
   }

   // Saves the note metadata and strokes in the background, then renders the note
   // to a bitmap and stores it under the given image id.
   suspend fun CoroutineScope.storeNoteContent(
      content: NoteContent,
      store: NoteContentStore,
      metadata: NoteMetadata,
      strokes: NoteStrokes,
      imageId: ImageId,
   ): Bitmap {
      // Metadata and strokes save in separate coroutines that are not awaited here, so the bitmap
      // can be returned before they finish.
      launch { store.saveMetadata(content, metadata) }
      launch { store.saveStrokes(content, strokes) }
      "storeNoteContent(%s)".format(Locale.ROOT, content.note.uuid)
      if (ea.f_2.f == null) {
         wk.g0.h("No implementation has been set yet")
      }
      val span = nf.a_2.a

      try {
         val renderer = store.renderer
         // The render size is asked of the same renderer for this note, so size and drawing stay
         // consistent.
         val bitmap = renderer.render(content.note, content.drawing, content.text, content.color, renderer.sizeOf(content.note))
         try {
            // A failure while storing is rethrown, so the caller never receives a bitmap that was
            // not stored.
            store.imageStore.store(imageId, bitmap)
         } catch (e: Throwable) {
            span.c(e)
            throw e
         } finally {
            span.b()
         }
         return bitmap
      } catch (e: Throwable) {
         span.c(e)
         throw e
      } finally {
         span.b()
      }
   }

   // Logs a session start event with the data collection state of the registered subscribers.
   suspend fun logSessionStart(publisher: t0_2, sessionDetails: ue.o0_2) {
      // When the check on the publisher fails, no event is built or published.
      if (!t0_2.a(publisher)) {
         return
      }
      val installationId = ue.y_2.c.a(publisher.b)
      val firebaseApp = publisher.a
      val sessionsSettings = publisher.c
      // Each subscriber key becomes enabled or disabled by its flag, or not installed when no
      // subscriber is registered under that key.
      val subscribers = ve.c_2.a.b()
      val sessionEvent = ue.p0_2(
         x0_2(
            sessionDetails.a,
            sessionDetails.b,
            sessionDetails.c,
            sessionDetails.d,
            ue.k_2(
               (subscribers[ve.d_2.PERFORMANCE] as bd.l_2?)
                  ?.let { if (it.a.f()) ue.j_2.COLLECTION_ENABLED else ue.j_2.COLLECTION_DISABLED }
                  ?: ue.j_2.COLLECTION_SDK_NOT_INSTALLED,
               (subscribers[ve.d_2.CRASHLYTICS] as bd.l_2?)
                  ?.let { if (it.a.f()) ue.j_2.COLLECTION_ENABLED else ue.j_2.COLLECTION_DISABLED }
                  ?: ue.j_2.COLLECTION_SDK_NOT_INSTALLED,
               sessionsSettings.a(),
            ),
            installationId.a, installationId.b
         ),
         q0_2.a(firebaseApp)
      )
      // A RuntimeException while publishing is ignored so it does not reach the caller; other
      // throwables still propagate.
      try {
         publisher.d.a(sessionEvent)
      } catch (ignored: RuntimeException) {
      }
   }
}
