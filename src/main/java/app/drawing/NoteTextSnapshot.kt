/*
 * Keeps one text block's layout as immutable values, checked on construction, and produces changed
 * copies rather than mutating. withSizeClass rescales the text into another size class, keeping
 * the font above the minimum size from Settings. rotate turns the block about the size class's
 * centre and swaps to the transposed size class on odd quarter turns. toTextLayout copies the same
 * fields into a TextElement, passing the typeface as its id.
 */
package app.drawing

import android.graphics.PointF
import app.content.ContentScaleMode
import app.content.FontChoice
import app.geo.SizeClass
import app.geo.TextAlignment
import app.note.TextElement
import app.support.AppUtils
import com.quaranix.postit.persistence.settings.Settings
import ed.NoteTextUtils
import appsupport.MathUtils

/**
 * 笔记的文本快照，表示一段文字的布局信息
 */
data class NoteTextSnapshot(
    val sizeClass: SizeClass,
    val content: String,
    val color: Int,
    val centerX: Float,
    val centerY: Float,
    val rotation: Float,
    val textSize: Float,
    val automaticTextSize: Boolean,
    val alignment: TextAlignment,
    val typeface: FontChoice,
    val width: Float,
    val height: Float
) {

    init {
        require(centerX.isFinite()) { "centerX must be finite, was $centerX" }
        require(centerY.isFinite()) { "centerY must be finite, was $centerY" }
        require(rotation.isFinite()) { "rotation must be finite, was $rotation" }
        // Size fields must be positive, so the later division minNoteTextSize / textSize in
        // withSizeClass cannot divide by zero.
        require(textSize.isFinite() && textSize > 0f) { "textSize must be finite and > 0, was $textSize" }
        require(width.isFinite() && width > 0f) { "width must be finite and > 0, was $width" }
        require(height.isFinite() && height > 0f) { "height must be finite and > 0, was $height" }
    }


    // 将文字位置、字号、容器尺寸从旧尺寸级别转换到新尺寸级别，并保证缩放后字号不小于设置中的最小字号。
    fun withSizeClass(sizeClass: SizeClass, contentScaleMode: ContentScaleMode): NoteTextSnapshot {
        val oldSizeClass = this.sizeClass
        // The same size class returns this unchanged, without reading Settings.
        if (sizeClass == oldSizeClass) return this

        // 安全下限：直接从 Settings 读
        val currentSettings = Settings.default
        // If the settings have no debug section, the default debug settings supply the minimum
        // size.
        val minNoteTextSize = (currentSettings.debug ?: Settings.Debug.default).noteEditorTextSize.minSize

        val scale = NoteTextUtils.scaleFactor(contentScaleMode, oldSizeClass, sizeClass)

        // 缩小后字体不能小于 minNoteTextSize
        val minScaleForFont = minNoteTextSize / textSize
        // Example: minSize 8, textSize 20 and scale 0.25 give minScaleForFont 0.4, so finalScale
        // is 0.4 and the text becomes 8. Width and height are also multiplied by 0.4.
        val finalScale = if (scale < minScaleForFont) minScaleForFont else scale

        val oldSize = oldSizeClass.size
        // Positions are taken relative to the old centre and re-anchored on the new centre. With
        // old width 400, centerX 250 and scale 2 into width 800, cx is 50 and the new centerX is
        // 50 * 2 + 400 = 500.
        val cx = centerX - oldSize.width / 2f
        val cy = centerY - oldSize.height / 2f
        val newSize = sizeClass.size

        // The centre uses the unclamped scale while size fields use finalScale. automaticTextSize
        // becomes false on every converted copy.
        return NoteTextSnapshot(
            sizeClass = sizeClass,
            content = content,
            color = color,
            centerX = cx * scale + newSize.width / 2f,
            centerY = cy * scale + newSize.height / 2f,
            rotation = rotation,
            textSize = textSize * finalScale,
            automaticTextSize = false,
            alignment = alignment,
            typeface = typeface,
            width = width * finalScale,
            height = height * finalScale,
        )
    }

    // 围绕旧尺寸级别的中心旋转文字中心点；
    // 旋转奇数个四分之一圈时改用宽高互换的尺寸级别，并把中心点重新对齐到新尺寸级别的中心
    fun rotate(rotationDelta: Float): NoteTextSnapshot {
        val normalizedDelta = AppUtils.normalizeRadians(rotationDelta)
        val center = PointF(centerX, centerY)
        val oldSizeClass = sizeClass
        val oldSize = oldSizeClass.size
        // The raw rotationDelta is passed here, while the quarter-turn test below uses the
        // normalized delta.
        AppUtils.rotatePointAround(center, rotationDelta, oldSize.width / 2f, oldSize.height / 2f)

        // 四分之一圈旋转时改用宽高互换的尺寸级别
        val perpendicular = MathUtils.roundToInt(AppUtils.roundToStep(Math.toDegrees(normalizedDelta.toDouble()).toFloat(), 90f)) % 180 != 0
        if (perpendicular) {
            val w = oldSizeClass.size.width
            val h = oldSizeClass.size.height
            // The point is moved from the old centre to the origin and then to the transposed
            // centre. For 400×300 transposed to 300×400, the old centre (200,150) lands at
            // (150,200).
            center.offset(-w/2, -h/2)
            val rotateSize = oldSizeClass.transposed().size
            center.offset(rotateSize.width/2, rotateSize.height/2)
        }

        val resultSizeClass = if (perpendicular)
            oldSizeClass.transposed()
        else
            oldSizeClass
        return NoteTextSnapshot(
            sizeClass = resultSizeClass,
            content = content,
            color = color,
            centerX = center.x,
            centerY = center.y,
            rotation = AppUtils.normalizeRadians(rotation + rotationDelta),
            textSize = textSize,
            automaticTextSize = automaticTextSize,
            alignment = alignment,
            typeface = typeface,
            width = width,
            height = height,
        )
    }


    fun toTextLayout(): TextElement {
        return TextElement(
            content = content,
            centerX = centerX,
            centerY = centerY,
            textSize = textSize,
            width = width,
            height = height,
            rotation = rotation,
            automaticTextSize = automaticTextSize,
            color = color,
            alignment = alignment,
            typeface = typeface.id
        )
    }
}
