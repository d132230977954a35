/*
 * Copies each archive image to the file the repository names for it, in four phases that each run
 * under their own traced child span. Every written file goes into one shared list, which run
 * either returns or hands to a background delete when any step throws. Progress goes to the
 * optional listener after each image. copyFile closes the archive stream in every case and rejects
 * existing files unless overwrite is set. It adds each target to the list before writing, so
 * partly written files are cleaned up too.
 */
package app.archive.importer

import app.archive.ArchiveContext
import importresult.Pending
import app.notes.NoteImageStore
import app.progress.BoardSelectionListener
import app.enhance.data.ImageSize
import app.content.TempFileManager
import app.tracing.ArchiveTransaction
import com.quaranix.postit.archiver.model.PostItArchiveModel
import java.io.File
import java.time.Instant
import java.util.ArrayList
import kotlin.io.FileAlreadyExistsException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import okio.BufferedSource
import okio.sink

/**
 * Copies every image of the archive (captures, then notes, then edits, then edit drawings) into
 * local files, tracing each step and reporting progress for the board. If anything fails, the
 * files copied so far are handed back to the repository for cleanup and the error is rethrown.
 */
internal class BoardArchiveExporter(
    private val archiveContext: ArchiveContext,
    private val transaction: ArchiveTransaction,
    private val source: ImageRepository,
    private val listener: BoardSelectionListener?,
    private val board: PostItArchiveModel.Board,
    private val createdAt: Instant,
    private val copier: ImageCopier,
    private val overwrite: Boolean,
) {
    /**
     * This getter reads archiveContext.archive again on every access. run sizes its counts from
     * one snapshot, but the loops below read through this getter.
     */
    private val archiveReader get() = archiveContext.archive

    @Suppress("NestedBlockDepth")
    suspend fun run(): List<File> {
        val archive = archiveReader
        // The capacity equals the total number of images, so a fully successful run fills the list
        // without resizing.
        val files =
            ArrayList<File>(
                archive.captures.size +
                    archive.notes.size +
                    archive.edits.size +
                    archive.drawings.size
            )
        var processedAssets = 0
        // A capture counts ten times as much as any other image.
        val totalAssets =
            archive.captures.size * 10 +
                archive.notes.size +
                archive.drawings.size +
                archive.edits.size

        // Progress starts at 0.05 and rises linearly to exactly 1 when assetCount reaches
        // assetTotal. With a total of 24, the first capture gives 0.05 + 10/24 × 0.95 ≈ 0.446. An
        // empty archive reports 1 at once, which avoids a 0/0 NaN.
        suspend fun tick(assetCount: Int, assetTotal: Int) {
            listener?.onProgress(
                Pending(
                    boardId = board.uuid,
                    boardName = board.name,
                    progress =
                        if (assetTotal == 0) 1f
                        else 0.05f + assetCount.toFloat() / assetTotal * 0.95f,
                    doneAt = createdAt,
                )
            )
        }

        tick(processedAssets, totalAssets)

        try {
            val captureSpan = transaction.startChild("copyCaptureImages")
            try {
                captureSpan.putMetric(archiveReader.captures.size, "count")
                for (capture in archiveReader.captures) {
                    archiveContext.openCapture(capture).copyFile(files, source.captureImageFile(capture))
                    copier.onImageCopied(source.captureImageFile(capture))

                    processedAssets += 10
                    tick(processedAssets, totalAssets)
                }
            } catch (e: Throwable) {
                captureSpan.recordError(e)
                throw e
            } finally {
                captureSpan.finish()
            }

            val noteSpan = transaction.startChild("copyNoteImages")
            try {
                noteSpan.putMetric(archiveReader.notes.size, "count")
                for (note in archiveReader.notes) {
                    archiveContext.openNote(note).copyFile(files, source.noteImageFile(note, ImageSize.FULL))
                    copier.onImageCopied(source.noteImageFile(note, ImageSize.FULL))
                    (source.noteImageStore as NoteImageStore).markImported(note)

                    processedAssets += 1
                    tick(processedAssets, totalAssets)
                }
            } catch (e: Throwable) {
                noteSpan.recordError(e)
                throw e
            } finally {
                noteSpan.finish()
            }

            val editSpan = transaction.startChild("copyEditImages")
            try {
                editSpan.putMetric(archiveReader.edits.size, "count")
                for (edit in archiveReader.edits) {
                    archiveContext.openEdit(edit).copyFile(files, source.editImageFile(edit))
                    copier.onImageCopied(source.editImageFile(edit))

                    processedAssets += 1
                    tick(processedAssets, totalAssets)
                }
            } catch (e: Throwable) {
                editSpan.recordError(e)
                throw e
            } finally {
                editSpan.finish()
            }

            val drawingSpan = transaction.startChild("copyEditDrawingImages")
            try {
                drawingSpan.putMetric(archiveReader.drawings.size, "count")
                for (drawing in archiveReader.drawings) {
                    archiveContext.openDrawing(drawing).copyFile(files, source.drawingImageFile(drawing))
                    copier.onImageCopied(source.drawingImageFile(drawing))

                    processedAssets += 1
                    tick(processedAssets, totalAssets)
                }
            } catch (e: Throwable) {
                drawingSpan.recordError(e)
                throw e
            } finally {
                drawingSpan.finish()
            }

            return files
        } catch (e: Throwable) {
            // Because this catches Throwable, a cancelled run also triggers cleanup. The delete is
            // launched on the repository's scope with the IO dispatcher rather than awaited, so
            // the error is rethrown without waiting for files to be removed.
            source.scope.launch(Dispatchers.IO) { source.deleteFiles(files) }
            throw e
        }
    }

    private suspend fun BufferedSource.copyFile(files: ArrayList<File>, file: File) {
        // use closes the archive stream even when the existence check throws.
        use {
            if (!overwrite && file.exists()) {
                throw FileAlreadyExistsException(file)
            }

            (source.tempFiles as TempFileManager).trackFile(file)

            // The file is listed before any bytes are written, so a write that fails part way
            // still leaves it in the list for deletion.
            files.add(file)

            // readAll drains the whole stream into the file, and the inner use closes the file
            // sink afterwards.
            file.sink().use { sink -> readAll(sink) }

            // Yielding after each image gives cancellation a chance to take effect between copies.
            yield()
        }
    }
}
