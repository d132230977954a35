/*
 * Acts as a callback for one of two unrelated jobs, chosen by kind: reading the group query cursor
 * into archive groups, or logging a note resize analytics event. The constructor slots mean
 * different things in each mode. For example, lists is the item map when reading groups but the
 * starting size class when logging.
 */
package app.board

import app.analytics.EventBuilder
import app.analytics.ResizeResult
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.content.ContentScaleMode
import app.content.GroupId
import app.geo.SizeClass
import app.notes2.Group
import app.notes2.GroupSelectQuery
import app.notes2.GroupTitleNote
import app.support.addEvent
import app.tracking.resizeResultValue
import app.tracking.scaleModeValue
import com.quaranix.postit.archiver.model.PostItArchiveModel

import java.io.Serializable

/**
 * Kind 0 reads group rows into [payload]; any other kind logs a note resize event,
 * rethrowing a missing value as [payload].
 */
@Suppress("UNCHECKED_CAST")
class GroupListBuilder(
    val payload: Serializable,
    val source: Any?,
    val lists: Any?,
    val notes: Any?,
    val editInfos: Any?,
    val ocrInfos: Any?,
    val kind: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val cursor = p1 as SqlCursor
            // Each row yields one group, so the output list has exactly as many entries as the
            // cursor has rows.
            while (cursor.next().value) {
                val group = (source as GroupSelectQuery<*>).mapper(cursor) as Group
                // A group with no items in the map gets an empty list instead of null.
                val items = (lists as Map<GroupId, List<PostItArchiveModel.GroupItem>>)[group.id].orEmpty()
                // note stays null when the group has no title note row; in that case its edit and
                // OCR info are not looked up.
                val note = (notes as Map<GroupId, GroupTitleNote>)[group.id]?.run {
                    // Either info may be missing, and the archive note then carries null for it.
                    val editInfo = (editInfos as Map<*, *>)[group.id] as PostItArchiveModel.Note.EditInfo?
                    val ocrInfo = (ocrInfos as Map<*, *>)[group.id] as PostItArchiveModel.Note.OcrInfo?
                    PostItArchiveModel.GroupTitleNote(
                        noteId, text, x, y, size, style.constant, fontSize, createdAt, modifiedAt, width, height,
                        editInfo,
                        ocrInfo
                    )
                }
                (payload as MutableList<PostItArchiveModel.Group>).add(
                    PostItArchiveModel.Group(
                        group.title, note, group.x, group.y, group.width, group.height, group.gridMode, group.color,
                        items
                    )
                )
            }
            // The payload list that was filled above is returned itself, not a copy.
            QueryResult.Value(payload)
        }
        else -> {
            // In this mode, payload is an exception prepared by the caller, and the other slots
            // hold the sizes, result, scale mode and count.
            val builder = p1 as EventBuilder
            val exception = payload as IllegalArgumentException
            val toSize = notes as SizeClass?
            val fromSize = lists as SizeClass?
            val result = source as ResizeResult
            try {
                // Ordinals 0 and 3 log only the result; ordinals 1 and 2 also need both sizes, the
                // scale mode and the change count.
                when (result.ordinal) {
                    0 -> builder.addEvent("NoteEditor-Resize", "result" to resizeResultValue(result))
                    1, 2 -> {
                        val resultPair = "result" to resizeResultValue(result)
                        // requireNotNull throws IllegalArgumentException when the value is null,
                        // and the catch below handles it.
                        val from = requireNotNull(fromSize).label
                        val fromPair = "fromSize" to from
                        val to = requireNotNull(toSize).label
                        val toPair = "toSize" to to
                        val scalePair = "scaleMode" to scaleModeValue(requireNotNull(editInfos as ContentScaleMode?))
                        // If the labels were S and L, the action would read "S → L".
                        val actionPair = "action" to "$from \u2192 $to"
                        // The count is logged as text under sizeChangeCount.
                        val count = requireNotNull(ocrInfos as Int?)
                        builder.addEvent(
                            "NoteEditor-Resize",
                            resultPair,
                            fromPair,
                            toPair,
                            scalePair,
                            actionPair,
                            "sizeChangeCount" to count.toString()
                        )
                    }
                    3 -> builder.addEvent("NoteEditor-Resize", "result" to resizeResultValue(result))
                    else -> throw NoWhenBranchMatchedException()
                }
            } catch (e: IllegalArgumentException) {
                // The missing-value error becomes the cause of the prepared exception, so its
                // stack trace stays visible.
                exception.initCause(e)
                throw exception
            }
            // Logging mode returns Unit; callers get no event result back.
            Unit
        }
    }
}
