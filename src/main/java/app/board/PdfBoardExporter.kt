package app.board

import android.content.Context
import android.graphics.pdf.PdfDocument
import android.text.format.DateFormat
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import app.cash.sqldelight.db.QueryResult
import com.google.android.gms.internal.measurement.z3_2
import com.quaranix.postit.R
import dl.ItemPdfLayout
import ea.Tracing
import app.measurement.renderOptions
import nf.NoopSpan
import app.geo.ItemId
import okio.buffer
import okio.sink
import app.sync.BoardRenderer
import app.sync.SyncController
import app.persistence.Database
import app.notes2.DebugLog
import java.io.File
import java.io.FileNotFoundException
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale

class PdfBoardExporter(
    private val context: Context,
    private val boardRepository: SyncController,
    private val database: Database,
    private val boardRenderer: BoardRenderer,
) : FileParser {

    override suspend fun parse(boardUuid: ItemId, file: File) {
        val span = Tracing.tracer?.startSpan("PdfBoardExporter", "exportBoard", true)
            ?: run {
                DebugLog.warn("No implementation has been set yet")
                NoopSpan
            }
        try {
            val setupSpan = span.child("setupView")
            val board = boardRepository.fetchBoard(boardUuid) ?: throw FileNotFoundException("No board with UUID $boardUuid")
            // Letter size is used for US, Canada and Mexico by default locale country; every other
            // country, including an empty one, gets A4.
            val pageSize = when (Locale.getDefault().country) {
                "US", "CA", "MX" -> PageSizes.letterSize
                else -> PageSizes.a4Size
            }
            // Forces landscape: if the page is taller than wide, width and height are swapped,
            // otherwise the size is kept as is.
            val pageLandscape =
                if (pageSize.width < pageSize.height) Size(pageSize.height, pageSize.width) else pageSize

            val document = PdfDocument()
            val page = document.startPage(
                PdfDocument.PageInfo.Builder(pageLandscape.width, pageLandscape.height, 1).create(),
            )

            val replacement = ItemPdfLayout.inflate(LayoutInflater.from(context))
            replacement.title.text = board.board.name
            replacement.date.text = DateFormat.getMediumDateFormat(context).format(Date(board.board.creationDate.toEpochMilli()))

            // Counts notes across all groups; zero selects the separate no-notes label instead of
            // the plural string.
            val noteCount = board.groups.sumOf { it.noteList.notes.size }

            replacement.count.text = if (noteCount == 0) context.getString(R.string.pdf_noNotes_label) else context.resources.getQuantityString(R.plurals.pdf_noteCount_label, noteCount, noteCount)

            val tagQuery = database.noteQueries.observeTags(boardUuid)
            val tagSet = LinkedHashSet<String>()
            // The cursor is drained into an insertion-ordered set, so duplicate tags appear once
            // and keep query order.
            val tags = tagQuery.execute { cursor ->
                while (cursor.next().value) tagSet.add(tagQuery.mapper(cursor))
                QueryResult.Value(tagSet)
            }.value
            // With no tags the view is removed from layout entirely, so it takes no space on the
            // page.
            if (tags.isEmpty()) {
                replacement.tags.visibility = View.GONE
            } else {
                replacement.tags.text = tags.joinToString("  •  ")
            }

            (replacement.thumbnail as ImageView).setImageDrawable(
                RenderBoardActivity.thumbnailFor(replacement.thumbnail.context),
            )

            // The layout must be measured and laid out at the page size before drawing, or its
            // width and height stay zero and the scale below divides by zero.
            replacement.root.measure(
                View.MeasureSpec.makeMeasureSpec(
                    z3_2.u(context.resources, pageLandscape.width.toFloat()),
                    View.MeasureSpec.EXACTLY,
                ),
                View.MeasureSpec.makeMeasureSpec(
                    z3_2.u(context.resources, pageLandscape.height.toFloat()),
                    View.MeasureSpec.EXACTLY,
                ),
            )
            replacement.root.layout(
                0,
                0,
                z3_2.u(context.resources, pageLandscape.width.toFloat()),
                z3_2.u(context.resources, pageLandscape.height.toFloat()),
            )
            setupSpan.end()

            val drawViewSpan = span.child("drawView")
            try {
                // Scales the laid-out view back onto the page, since the view was sized through
                // z3_2.u rather than directly in page units.
                page.canvas.scale(
                    page.info.pageWidth.toFloat() / replacement.root.width,
                    page.info.pageHeight.toFloat() / replacement.root.height,
                )
                replacement.root.draw(page.canvas)
            } catch (t: Throwable) {
                drawViewSpan.error(t)
                throw t
            } finally {
                drawViewSpan.end()
            }

            val drawBoardSpan = span.child("drawBoard")
            try {
                val contentView = replacement.content
                // Moves the origin to the content view's offset and clips to its bounds, so the
                // board is drawn only inside that area; this relies on the scale set above still
                // being active.
                page.canvas.translate(contentView.left.toFloat(), contentView.top.toFloat())
                page.canvas.clipRect(0f, 0f, contentView.width.toFloat(), contentView.height.toFloat())

                boardRenderer.renderBoard(board, renderOptions(context), contentView.width.toFloat(), contentView.height.toFloat(), page.canvas)
            } catch (t: Throwable) {
                drawBoardSpan.error(t)
                throw t
            } finally {
                drawBoardSpan.end()
            }

            val writePdfSpan = span.child("writePdf")
            try {
                // The page must be finished before writeTo, and the document is only closed after
                // a successful write.
                document.finishPage(page)

                file.sink().buffer().outputStream().use { document.writeTo(it) }
                document.close()
            } catch (t: Throwable) {
                writePdfSpan.error(t)
                throw t
            } finally {
                writePdfSpan.end()
            }
        } catch (t: Throwable) {
            // Every failure is recorded on the outer span and rethrown; each step also records it
            // on its own span first.
            span.error(t)
            throw t
        } finally {
            span.end()
        }
    }
}
