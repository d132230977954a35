/*
 * Groups a note's size classes, scaling mode, background and note colors, the edit image and
 * drawing bitmaps, and an optional text element.
 */
package app.noteeditor

import android.graphics.Bitmap
import app.content.ContentScaleMode
import app.content.NoteColor
import app.geo.SizeClass
import app.note.TextElement

data class NoteEditorOutput(
    val sizeClass: SizeClass,
    val contentSizeClass: SizeClass,
    val contentScaleMode: ContentScaleMode,
    val backgroundColor: Int,
    val selectedNoteColor: NoteColor?,
    val editImage: Bitmap,
    val drawing: Bitmap,
    val text: TextElement?,
)
