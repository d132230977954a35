package app.wrapper

import android.graphics.Canvas
import app.drawing.DrawLayer
import app.geo.SizeClass

/**
 * Shared implementation of several callbacks; [kind] selects the behaviour and [target] holds its state.
 * Kind 20, a note's empty draw layer on the size class in [target], is in the build; the other kinds wait in
 * MultiRoleHolderRest.
 */
open class MultiRoleHolder : DrawLayer {
    @JvmField
    val kind: Int

    @JvmField
    var target: Any?

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    constructor(sizeClass: SizeClass) : this(20, sizeClass)

    override val placement: SizeClass get() = target as SizeClass

    override fun draw(canvas: Canvas) {}

    override fun withTint(color: Int): DrawLayer = this

    // Nothing is drawn on it.
    override fun hasContent(): Boolean = false
}
