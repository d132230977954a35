/*
 * Exports a board as a single landscape PDF page. It loads the board, fills an inflated template
 * with the board's name, creation date, note count and tags, lays the template out and draws it,
 * then renders the board as a bitmap into the template's board area and writes the document to the
 * given file. Each phase runs inside a child span of one overall trace span. A failure is recorded
 * on the child span and on the overall span, and then rethrown. The page is finished and the
 * document closed on every path out.
 */
package app.board

import android.content.Context
import android.graphics.pdf.PdfDocument
import android.text.format.DateFormat
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.R
import app.pdf.PdfTemplateBinding
import app.telemetry.PerformanceTracer
import app.tracing.NoopRenderTrace
import app.measurement.ConfigFactory
import app.sync.getBoard
import kotlinx.coroutines.flow.first
import timber.log.Timber
import kotlin.math.max
import kotlin.math.min
import app.geo.ItemId
import okio.buffer
import okio.sink
import app.sync.BoardRenderer
import app.sync.SyncController
import app.persistence.Database
import app.cash.sqldelight.db.QueryResult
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

    /**
     * Suspends only to take the first value of the board flow; the target file is written, not
     * read.
     */
    override suspend fun parse(boardUuid: ItemId, file: File) {
        // With no tracer implementation set, a no-op trace stands in so the span calls below need
        // no null checks.
        val span = PerformanceTracer.implementation?.newTrace("PdfBoardExporter", "exportBoard", true)
            ?: run {
                Timber.w("No implementation has been set yet")
                NoopRenderTrace
            }
        try {
            val setupSpan = span.startChild("setupView")
            // A missing board throws FileNotFoundException, which the outer catch records on the
            // span and rethrows.
            val board = boardRepository.getBoard(boardUuid).first() ?: throw FileNotFoundException("No board with UUID $boardUuid")
            val pageSize = when (Locale.getDefault().country) {
                "US", "CA", "MX" -> PageSizes.letterSize
                else -> PageSizes.a4Size
            }
            // Puts the longer side first, so a 600×800 size becomes 800×600 and one already wider
            // than tall is kept.
            val pageLandscape =
                if (pageSize.width < pageSize.height) Size(pageSize.height, pageSize.width) else pageSize

            val document = PdfDocument()
            // The document has exactly one page, numbered 1.
            val page = document.startPage(
                PdfDocument.PageInfo.Builder(pageLandscape.width, pageLandscape.height, 1).create(),
            )

            val replacement = PdfTemplateBinding.inflate(LayoutInflater.from(context))
            replacement.boardNameText.text = board.boardInfo.name
            (replacement.dateText as TextView).text = DateFormat.getMediumDateFormat(context).format(Date(board.boardInfo.creationTime.toEpochMilli()))

            // Counts the notes over all groups; zero shows its own label instead of the plural
            // string.
            val noteCount = board.groupsByUuid.values.sumOf { it.noteList.size }

            (replacement.noteCountText as TextView).text = if (noteCount == 0) context.getString(R.string.pdf_noNotes_label) else context.resources.getQuantityString(R.plurals.pdf_noteCount_label, noteCount, noteCount)

            // The tags are read at once by running the query with a hand-written cursor loop; the
            // LinkedHashSet drops repeated tags and keeps the order in which they were first seen.
            val tagQuery = database.noteQueries.observeTags(boardUuid)
            val tagSet = LinkedHashSet<String>()
            val tags = tagQuery.execute { cursor ->
                while (cursor.next().value) tagSet.add(tagQuery.mapper(cursor))
                QueryResult.Value(tagSet)
            }.value
            // With no tags the line is GONE, so the layout reserves no space for it.
            if (tags.isEmpty()) {
                replacement.locationText.visibility = View.GONE
            } else {
                replacement.locationText.text = tags.joinToString("  •  ")
            }

            (replacement.logoView as ImageView).setImageDrawable(
                replacement.logoView.context.loadVectorDrawable(),
            )

            // The template is measured at exactly the page size passed through dpToPx, so its
            // layout is in pixels and not in page units.
            replacement.rootView.measure(
                View.MeasureSpec.makeMeasureSpec(
                    ResourceUtils.dpToPx(context.resources, pageLandscape.width.toFloat()),
                    View.MeasureSpec.EXACTLY,
                ),
                View.MeasureSpec.makeMeasureSpec(
                    ResourceUtils.dpToPx(context.resources, pageLandscape.height.toFloat()),
                    View.MeasureSpec.EXACTLY,
                ),
            )
            // Placing the root at the origin makes view coordinates equal canvas coordinates
            // before scaling.
            replacement.rootView.layout(
                0,
                0,
                ResourceUtils.dpToPx(context.resources, pageLandscape.width.toFloat()),
                ResourceUtils.dpToPx(context.resources, pageLandscape.height.toFloat()),
            )
            setupSpan.stop()

            val drawViewSpan = span.startChild("drawView")
            try {
                // Scales the laid-out view back onto the page, since the view was sized through
                // ResourceUtils.dpToPx rather than directly in page units.
                page.canvas.scale(
                    page.info.pageWidth.toFloat() / replacement.rootView.width,
                    page.info.pageHeight.toFloat() / replacement.rootView.height,
                )
                replacement.rootView.draw(page.canvas)
            } catch (t: Throwable) {
                drawViewSpan.onError(t)
                // The rethrow skips the write step that would otherwise finish the page and close
                // the document, so both happen here.
                document.finishPage(page)
                document.close()
                throw t
            } finally {
                drawViewSpan.stop()
            }

            val drawBoardSpan = span.startChild("drawBoard")
            try {
                val contentView = replacement.boardView
                // The canvas is still scaled from the previous step, so the board view's pixel
                // position and size map onto the page; drawing is then clipped to that area.
                page.canvas.translate(contentView.left.toFloat(), contentView.top.toFloat())
                page.canvas.clipRect(0f, 0f, contentView.width.toFloat(), contentView.height.toFloat())

                // The board is drawn as large as the content area allows, keeping its proportions,
                // in the middle of the area.
                val bounds = board.bounds
                // Worked example: an area of 400×300 and bounds of 800×400 give min(0.5, 0.75) =
                // 0.5, a 400×200 bitmap and offsets of (0, 50). max(1f, …) keeps empty bounds from
                // dividing by zero, and the size is at least 1×1.
                val scale = min(contentView.width / max(1f, bounds.width()), contentView.height / max(1f, bounds.height()))
                val size = Size(max(1, (bounds.width() * scale).toInt()), max(1, (bounds.height() * scale).toInt()))
                val image = boardRenderer.renderBoard(board, size, ConfigFactory.createNoteStyle(context, 0))
                page.canvas.drawBitmap(image, (contentView.width - size.width) / 2f, (contentView.height - size.height) / 2f, null)
            } catch (t: Throwable) {
                drawBoardSpan.onError(t)
                document.finishPage(page)
                document.close()
                throw t
            } finally {
                drawBoardSpan.stop()
            }

            val writePdfSpan = span.startChild("writePdf")
            try {
                // The page must be finished before writeTo, and the document is closed after the
                // write, whether it succeeds or not.
                document.finishPage(page)

                // use closes the stream even when writeTo throws.
                file.sink().buffer().outputStream().use { document.writeTo(it) }
            } catch (t: Throwable) {
                writePdfSpan.onError(t)
                throw t
            } finally {
                document.close()
                writePdfSpan.stop()
            }
        } catch (t: Throwable) {
            // Exceptions rethrown by the inner phases also pass through here, so each failure is
            // recorded on both its child span and the overall span.
            span.onError(t)
            throw t
        } finally {
            span.stop()
        }
    }
}
