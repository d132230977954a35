package app.drawing

import android.graphics.Canvas
import app.content.ContentScaleMode
import app.geo.SizeClass
import ed.FragmentUtils

/**
 * A resized note's layer: [layer], laid out on another size class, drawn centred on [placement]
 * and scaled as [contentScaleMode] says.
 */
class ScaledDrawLayer(
    override val placement: SizeClass,
    private val layer: DrawLayer,
    private val contentScaleMode: ContentScaleMode,
) : DrawLayer {
    init {
        require(placement != layer.placement)
    }

    override fun draw(canvas: Canvas) {
        val size = placement.size
        val inner = layer.placement.size
        // The clip and transforms are undone in finally, even if the inner draw throws.
        val count = canvas.save()
        canvas.clipRect(0f, 0f, size.width, size.height)
        try {
            // Move to this layer's centre, scale, then shift back by half the inner layer's size.
            canvas.translate(size.width / 2f, size.height / 2f)
            val scale = FragmentUtils.scaleFactor(contentScaleMode, layer.placement, placement)
            canvas.scale(scale, scale)
            canvas.translate(-inner.width / 2f, -inner.height / 2f)
            layer.draw(canvas)
        } finally {
            canvas.restoreToCount(count)
        }
    }

    override fun withTint(color: Int): DrawLayer = ScaledDrawLayer(placement, layer.withTint(color), contentScaleMode)

    override fun hasContent(): Boolean = layer.hasContent()
}
