/*
 * Carries the editable state of a group's title note: the group, background color, drawing and
 * image ids, the text, and the text's size, placement, rotation, color, alignment and typeface. As
 * a data class it gets equality, hashing and copy over all fifteen properties.
 */
package app.notes2

import app.content.ParcelableUuid2
import app.geo.TagId
import app.geo.ResourceId
import app.geo.TextAlignment

data class GroupTitleNoteEditInfo(
		val groupUuid: ParcelableUuid2,
		val backgroundColor: Int?,
		val drawingImageUuid: TagId,
		val imageUuid: ResourceId,
		val text: String?,
		val textWidth: Float,
		val textHeight: Float,
		val textRotation: Float,
		val textCenterX: Float,
		val textCenterY: Float,
		val textColor: Int,
		val textSize: Float,
		val textAutomaticTextSize: Boolean,
		val textAlignment: TextAlignment,
		val textTypeface: String)
{
	/**
	 * Lists all fifteen properties in declaration order; a null text or backgroundColor prints as
	 * null.
	 */
	override fun toString(): String = StringBuilder()
			.append("GroupTitleNoteEditInfo(groupUuid=").append(groupUuid)
			.append(", backgroundColor=").append(backgroundColor)
			.append(", drawingImageUuid=").append(drawingImageUuid)
			.append(", imageUuid=").append(imageUuid)
			.append(", text=").append(text)
			.append(", textWidth=").append(textWidth)
			.append(", textHeight=").append(textHeight)
			.append(", textRotation=").append(textRotation)
			.append(", textCenterX=").append(textCenterX)
			.append(", textCenterY=").append(textCenterY)
			.append(", textColor=").append(textColor)
			.append(", textSize=").append(textSize)
			.append(", textAutomaticTextSize=").append(textAutomaticTextSize)
			.append(", textAlignment=").append(textAlignment)
			.append(", textTypeface=").append(textTypeface)
			.append(")")
			.toString()
}
