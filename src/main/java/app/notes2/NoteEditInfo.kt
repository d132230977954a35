/*
 * Holds one note's edit data: its note id, an optional background colour and text, two image ids,
 * and the text's box, styling and alignment, compared field by field.
 */
package app.notes2

import app.geo.ResourceId
import app.geo.SyncId
import app.geo.TagId
import app.geo.TextAlignment

data class NoteEditInfo(val noteUuid: SyncId, val backgroundColor: Int?, val drawingImageUuid: TagId, val imageUuid: ResourceId, val text: String?, val textWidth: Float, val textHeight: Float, val textRotation: Float, val textCenterX: Float, val textCenterY: Float, val textColor: Int, val textSize: Float, val textAutomaticTextSize: Boolean, val textAlignment: TextAlignment, val textTypeface: String)
