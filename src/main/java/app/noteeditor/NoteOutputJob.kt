/*
 * Builds the editor's output on a trace for one export. It waits for pending edits, commits the
 * text and captures the drawing on the main thread. Next it works out the pixel size, then renders
 * the bitmap and the placeholder concurrently on Dispatchers.Default. Finally it joins both
 * results with the scale mode, colour and text snapshot into a NoteEditorOutput. The trace is
 * failed on any throwable and is always ended.
 */
package app.noteeditor

import app.analytics.NoopRenderTrace
import app.common.transposed
import app.content.ContentScaleMode
import app.content.NoteColor
import app.log.DebugLog
import app.telemetry.PerformanceTracer
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.feature.noteeditor.NoteEditorView
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Generates the note output as a [NoteEditorOutput] object, which contains the rendered bitmaps
 * and the note details.
 *
 * @param exportAsPng Whether to render the export layer at a size derived from this view.
 */
suspend fun NoteEditorView.exportOutput(exportAsPng: Boolean) =
    coroutineScope {
        // Pending editor changes and the text commit must finish before any layer is read, or the
        // output could miss recent edits.
        editor.awaitPendingChanges()

        collapseSelection()
        ViewGeometry.g(this@exportOutput)
        textEditor.commitTextChanges()

        val traceName =
            String.format(
                Locale.ROOT,
                "generateOutput(%s)",
                editor.note.sizeClass(),
            )
        val tracer = PerformanceTracer.factory
        // When no PerformanceTracer factory has been set, a warning is logged and NoopRenderTrace
        // is used instead, so the trace calls below still work.
        val trace =
            if (tracer != null) {
                tracer.createTrace(
                    "NoteEditorView",
                    traceName,
                    true,
                )
            } else {
                DebugLog.warn("No implementation has been set yet")
                NoopRenderTrace
            }
        try {
            val layer = if (exportAsPng) editor.note.exportLayer() else editor.note.currentLayer()

            val backgroundColor = layer.backgroundColor
            val drawOnBitmap =
                withContext(Dispatchers.Main.immediate) {
                    drawingView.captureBitmap()
                }

            val quarterTurn = layer.isQuarterTurn

            // For a quarter turn, width and height are swapped in both size classes, so the output
            // follows the rotated shape.
            val noteSizeClass =
                if (quarterTurn) editor.note.sizeClass().transposed() else editor.note.sizeClass()
            val noteRotatedSizeClass =
                if (quarterTurn) layer.sizeClass.transposed() else layer.sizeClass

            val originalSizeClass = editor.note.originalLayer().sizeClass

            val textLayer =
                layer.eraseLayer.createDrawLayer(backgroundColor)

            val width: Int
            val height: Int

            if (exportAsPng) {
                // A PNG export fits the rotated note inside a square whose side is the view's
                // longer edge. For example, with a 1080x1920 view and a 400x300 note, size is 1920
                // and scale is min(4.8, 6.4) = 4.8, giving 1920x1440.
                val size = max(this@exportOutput.width, this@exportOutput.height).toFloat()

                val scale = min(size / noteRotatedSizeClass.size.width, size / noteRotatedSizeClass.size.height)

                width = (noteRotatedSizeClass.size.width * scale).roundToInt()
                height = (noteRotatedSizeClass.size.height * scale).roundToInt()
            } else {
                // Other exports take their pixel size from the note renderer for the rotated size
                // class.
                editor.noteRenderer.outputSize(noteRotatedSizeClass).also {
                    width = it.width
                    height = it.height
                }
            }

            // The rendering and the placeholder each run in their own async block, so they
            // overlap. Both are awaited below before the output is built.
            val renderedDeferred =
                async(Dispatchers.Default) {
                    renderBitmap(
                        width,
                        height,
                        noteRotatedSizeClass,
                        layer,
                        backgroundColor,
                        drawOnBitmap,
                        originalSizeClass,
                        this@exportOutput,
                        textLayer,
                    )
                }

            val placeholderDeferred =
                async(Dispatchers.Default) {
                    PlaceholderLayer.getPlaceholderContent(width, height, noteRotatedSizeClass, layer)
                }

            // The scale mode is read from the current layer even for PNG exports; CENTER is used
            // when it is unset.
            var contentScaleMode =
                editor.note.currentLayer().contentScaleMode

            if (contentScaleMode == null) {
                contentScaleMode = ContentScaleMode.CENTER
            }

            val note = editor.note

            // colorType stays null only when the background still matches the original layer and
            // the note has been saved before. Otherwise the colour is mapped to a NoteColor.
            val colorType = if (layer.backgroundColor == note.originalLayer().backgroundColor && note.savedNote != null) {
                null
            } else {
                NoteColor.fromColor(layer.backgroundColor)
            }

            val rendered = renderedDeferred.await()
            val placeholder = placeholderDeferred.await()

            // The text layer, if there is one, is rotated to match the layer before it is
            // snapshotted; it stays null otherwise.
            val currentTextLayer =
                layer.textLayer
                    ?.rotated(layer.rotation)

            val content =
                NoteEditorOutput(
                    noteSizeClass,
                    noteRotatedSizeClass,
                    contentScaleMode,
                    backgroundColor,
                    colorType,
                    rendered,
                    placeholder,
                    currentTextLayer?.toSnapshot(),
                )

            return@coroutineScope content
        } catch (e: Throwable) {
            trace.fail(e)
            throw e
        } finally {
            trace.end()
        }
    }
