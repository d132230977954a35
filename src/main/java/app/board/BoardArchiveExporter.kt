/*
 * Exports one board into an archive at targetFile. It looks up the board and renders two bitmaps
 * concurrently, then reads the board row and the board's synced-file rows. It then writes the
 * board model, the captures and the OCR requests, in that order, through a BoardArchiveWriter. A
 * CloudSyncState built from the board row, the export flags and the items is handed to the writer,
 * and its fileInfos and changed values are returned as a Pair. One performance trace spans the
 * run, with child traces for rendering and writing and a grandchild for each write step. If no
 * PerformanceTracer implementation is set, that is reported and a no-op trace is used so the
 * export still goes ahead.
 */
package app.board

import archive.BoardArchiveWriter
import archive.writeCaptures
import archive.writeOcrRequests
import app.content.ErrorReporter
import app.geo.ItemId
import app.images.BoardImages
import app.shape.findBoardByUuid
import app.tracing.NoopRenderTrace
import app.telemetry.PerformanceTracer
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class BoardArchiveExporter(
    private val fileExporter: BoardFileExporter,
    private val boardUuid: ItemId,
    private val exportThumbnail: Boolean,
    private val exportOriginalImages: Boolean,
    private val targetFile: File,
) {

    /**
     * coroutineScope makes both async renders children of this call, so a failure in one cancels
     * the other and propagates out of run.
     */
    suspend fun run() = coroutineScope {
        val tracer = PerformanceTracer.implementation
        val perfTrace = if (tracer != null) {
            tracer.newTrace("PostItArchiveBoardExporter", "exportBoard", true)
        } else {
            ErrorReporter.report(IllegalStateException("No implementation has been set yet"))
            NoopRenderTrace
        }

        val database = fileExporter.database

        // Each trace records a failure before it is stopped, then the failure is rethrown.
        try {
            // An unknown uuid ends the export with FileNotFoundException before anything is
            // rendered or the target file is opened.
            val boardRecord = findBoardByUuid(database, boardUuid) ?: throw FileNotFoundException("Unknown board $boardUuid")

            val renderTrace = perfTrace.startChild("renderImages")

            // Both renders are started before either is awaited, so they run concurrently. The
            // Thumbnail kind supplies the board images and the Icon kind supplies the thumbnail
            // image.
            val deferredRenderedBoardImages = async {
                CaptureWorkerImpl(CaptureWorkerKind.Thumbnail, fileExporter, boardRecord).run()
            }

            val deferredThumbnailImage = async {
                CaptureWorkerImpl(CaptureWorkerKind.Icon, fileExporter, boardRecord).run()
            }

            val renderedBoardImages = deferredRenderedBoardImages.await()

            val thumbnailImage = deferredThumbnailImage.await()

            renderTrace.stop()

            // A second lookup, this time of the board row itself. A missing row also ends the
            // export with FileNotFoundException.
            val boardDbEntity = database.boardQueries.selectByUuid(boardUuid).executeAsOneOrNull() ?: throw FileNotFoundException("No board with uuid $boardUuid")

            val boardItems = database.syncedFiles.selectByBoard(boardUuid).executeAsList()

            val boardImages = BoardImages(
                exporter = fileExporter.imageExporter,
                renderedImages = renderedBoardImages,
                thumbnailImage = thumbnailImage,
            )

            // The same object is passed to the writer. Its fileInfos and changed values are read
            // only after the use block has closed the writer.
            val transaction = CloudSyncState(
                boardDbEntity,
                exportThumbnail,
                exportOriginalImages,
                boardItems,
            )

            val writeTrace = perfTrace.startChild("writeData")

            try {
                val boardFileWriter = BoardArchiveWriter(targetFile, boardImages, fileExporter.context.packageName, transaction)

                // use closes the writer whether the steps succeed or throw. A throw in one step
                // skips the steps after it.
                boardFileWriter.use { writer ->
                    val writeBoardModelTrace = writeTrace.startChild("writeBoard")
                    try {
                        writer.writeBoard(
                            board = withContext(Dispatchers.IO) {
                                fileExporter.loadBoardModel(boardUuid)
                            },
                        )
                    } catch (e: Throwable) {
                        writeBoardModelTrace.onError(e)
                        throw e
                    } finally {
                        writeBoardModelTrace.stop()
                    }

                    val writeCapturesTrace = writeTrace.startChild("writeCaptures")
                    try {
                        val capturesInBoard = fileExporter.listBoardImages(boardUuid = boardUuid)

                        writer.writeCaptures(capturesInBoard)
                    } catch (e: Throwable) {
                        writeCapturesTrace.onError(e)
                        throw e
                    } finally {
                        writeCapturesTrace.stop()
                    }

                    val writeOcrRequestsTrace = writeTrace.startChild("writeOcrRequests")
                    try {
                        val notes = fileExporter.listBoardNotes(boardUuid = boardUuid)

                        writer.writeOcrRequests(notes)
                    } catch (e: Throwable) {
                        writeOcrRequestsTrace.onError(e)
                        throw e
                    } finally {
                        writeOcrRequestsTrace.stop()
                    }
                }
            } catch (e: Throwable) {
                writeTrace.onError(e)
                throw e
            } finally {
                writeTrace.stop()
            }

            Pair(transaction.fileInfos, transaction.changed)
        } catch (e: Throwable) {
            perfTrace.onError(e)
            throw e
        } finally {
            perfTrace.stop()
        }
    }
}
