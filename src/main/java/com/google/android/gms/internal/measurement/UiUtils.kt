package com.google.android.gms.internal.measurement

import android.graphics.PointF
import android.graphics.RectF
import android.util.SizeF
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import app.board.export.Relationship
import app.board.export.escapeXml
import app.board.layout.GroupDefaults
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * App helpers that R8 folded into one class: toasts, view scale, path drawing, settings frame,
 * group placement and the xlsx export's column names and relationship parts.
 */
object UiUtils {
    /** Shows [message] in a short toast. */
    @JvmStatic
    fun showToast(context: android.content.Context, message: CharSequence) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show()
    }

    /** Animates the view's scale to [scale] on both axes. */
    @JvmStatic
    fun scale(animator: android.view.ViewPropertyAnimator, scale: Float): android.view.ViewPropertyAnimator =
        animator.scaleX(scale).scaleY(scale)

    /**
     * A free spot on the board for a group of [size]: the top-left corner nearest the board's own
     * top-left that overlaps none of [frames], tried right of and below each frame with one
     * default group height of space; (0, 0) on an empty board. Written into [out].
     */
    @JvmStatic
    fun findFreeSpot(frames: List<RectF>, size: SizeF, out: PointF) {
        if (frames.isEmpty()) {
            out.set(0f, 0f)
            return
        }
        val gap = GroupDefaults.size.height
        val originX = frames.minOf { it.left }
        val originY = frames.minOf { it.top }
        val candidates = ArrayList<PointF>(frames.size * 2)
        for (frame in frames) {
            candidates.add(PointF(frame.right + gap, frame.top))
            candidates.add(PointF(frame.left, frame.bottom + gap))
        }
        val spot = RectF()
        var best: PointF? = null
        var bestDistance = Float.MAX_VALUE
        for (candidate in candidates) {
            spot.set(candidate.x, candidate.y, candidate.x + size.width, candidate.y + size.height)
            if (frames.any { RectF.intersects(it, spot) }) continue
            val dx = candidate.x - originX
            val dy = candidate.y - originY
            val distance = dx * dx + dy * dy
            if (distance < bestDistance) {
                bestDistance = distance
                best = candidate
            }
        }
        // Below every frame is always free.
        val chosen = best ?: PointF(originX, frames.maxOf { it.bottom } + gap)
        out.set(chosen.x, chosen.y)
    }

    /** Zero-based column index to its letters: 0 is A, 25 is Z, 26 is AA. */
    @JvmStatic
    fun columnName(column: Int): String {
        var n = column + 1
        val name = StringBuilder()
        while (n > 0) {
            name.append('A' + (n - 1) % 26)
            n = (n - 1) / 26
        }
        return name.reverse().toString()
    }

    /** Writes one relationships part listing the given relationships. */
    @JvmStatic
    internal fun writeRelationships(zip: ZipOutputStream, name: String, relationships: Iterable<Relationship>) {
        zip.putNextEntry(ZipEntry(name))
        val xml = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n")
        xml.append("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">\n")
        for (rel in relationships) {
            xml.append("    <Relationship Id=\"${rel.id.escapeXml()}\" ")
            xml.append("Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/${rel.type}\" ")
            xml.append("Target=\"${rel.target.escapeXml()}\"/>\n")
        }
        xml.append("</Relationships>\n")
        zip.write(xml.toString().toByteArray(Charsets.UTF_8))
        zip.closeEntry()
    }

    /** Adds a circle of [radius] around [center] to [path]. */
    @JvmStatic
    fun addCircle(path: android.graphics.Path, center: android.graphics.PointF, radius: Float) =
        path.addCircle(center.x, center.y, radius, android.graphics.Path.Direction.CW)

    /** Starts a new contour of [path] at [point]. */
    @JvmStatic
    fun moveTo(path: android.graphics.Path, point: android.graphics.PointF) = path.moveTo(point.x, point.y)

    /** Draws a line in [path] to [point]. */
    @JvmStatic
    fun lineTo(path: android.graphics.Path, point: android.graphics.PointF) = path.lineTo(point.x, point.y)

    /**
     * The frame of a settings screen: a top bar with a back arrow calling [onBack], the [title] and
     * the [actions], above the [content], which gets the padding the bar takes.
     */
    @Composable
    fun SettingsScaffold(
        onBack: () -> Unit,
        title: String,
        actions: @Composable RowScope.() -> Unit = {},
        content: @Composable (PaddingValues) -> Unit,
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(title) },
                    navigationIcon = {
                        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                    },
                    actions = actions,
                )
            },
            content = content,
        )
    }
}
