package app.measurement

import android.graphics.Canvas
import app.content.ContentScaleMode
import app.drawing.DrawLayer
import app.geo.SizeClass
import app.intents.ContactIntentFactory
import ed.NoteTextUtils

/**
 * Kind 6, a resized note's draw layer: the layer in second, laid out on another size class, drawn
 * centred on the size in first and scaled as the mode in third says. The other kinds wait in
 * TaggedHolderRest.
 */
class TaggedHolder : DrawLayer {
    /**
     * The constructor always sets kind to 6; first, second and third hold the SizeClass, inner
     * DrawLayer and ContentScaleMode, cast back on every use.
     */
    var kind: Int = 0
    var first: Any? = null
    var second: Any? = null
    var third: Any? = null

    override fun withTint(color: Int): DrawLayer {
        val drawer = second as DrawLayer
        val altChild = drawer.withTint(color)
        // A reference check: if the child's tint hands back the same layer, this holder is reused
        // instead of being rebuilt.
        if (altChild === drawer) {
            return this
        }
        return TaggedHolder(first as SizeClass, altChild, third as ContentScaleMode)
    }

    override val placement: SizeClass
        get() = first as SizeClass

    override fun draw(canvas: Canvas) {
        val drawer = second as DrawLayer
        val width = ContactIntentFactory.widthOf(this)
        val height = ContactIntentFactory.heightOf(this)
        // Keeping the save count lets finally undo the clip, translations and scale even if the
        // child's draw throws.
        val count = canvas.save()
        canvas.clipRect(0f, 0f, width, height)

        try {
            // Centre, scale, then shift back by half the child size. For example, with 100 from
            // widthOf(this), a 50-wide child and scale 2, the child spans 0 to 100.
            canvas.translate(ContactIntentFactory.widthOf(this) / 2f, ContactIntentFactory.heightOf(this) / 2f)
            val scale =
                NoteTextUtils.scaleFactor(
                    third as ContentScaleMode,
                    drawer.placement,
                    first as SizeClass,
                )
            canvas.scale(scale, scale)
            canvas.translate(-ContactIntentFactory.widthOf(drawer) / 2f, -ContactIntentFactory.heightOf(drawer) / 2f)
            drawer.draw(canvas)
        } finally {
            canvas.restoreToCount(count)
        }
    }

    override fun hasContent(): Boolean {
        return (second as DrawLayer).hasContent()
    }

    constructor(size: SizeClass, previousLayer: DrawLayer, contentScaleMode: ContentScaleMode) {
        kind = 6
        first = size
        second = previousLayer
        third = contentScaleMode
        // This throws IllegalArgumentException when size is the very instance the child already
        // uses.
        require(size !== previousLayer.placement)
    }
}
