package com.quaranix.postit.common.ui.plusbutton

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import s.b.q.m

/**
 * [ClippableIcon] is a [m] that clips its content to an oval within [clipView],
 * according to the view's visual bounds.
 */
class ClippableIcon(context: Context, attrs: AttributeSet?) : m(context, attrs) {
    lateinit var clipView: View

    private val clipBounds = RectF()
    private val clipPath = Path()

    override fun draw(canvas: Canvas) {
        // Convert the clip view's visual center and size to local coordinates
        val l = (clipView.left + clipView.right) / 2f + clipView.translationX - left
        val t = (clipView.top + clipView.bottom) / 2f + clipView.translationY - top
        // Scale is applied to the size; for example, width 100 at scaleX 0.5 gives an oval 50
        // wide.
        val w = clipView.width * clipView.scaleX
        val h = clipView.height * clipView.scaleY

        val wd = w / 2f
        val hd = h / 2f

        val left = l - wd
        val top = t - hd
        val right = l + wd
        val bottom = t + hd

        // Only re-create the clipping path if clipBounds have changed
        if (left != clipBounds.left || top != clipBounds.top || right != clipBounds.right || bottom != clipBounds
                        .bottom) {
            // Sets left, top, right and bottom in a single call.
            clipBounds[left, top, right] = bottom
            clipPath.reset()
            clipPath.addOval(clipBounds, Path.Direction.CW)
        }

        // Saving before clipping and restoring in finally keeps the clip from leaking into
        // siblings, even if drawing throws.
        val restore = canvas.save()
        canvas.clipPath(clipPath)

        try {
            super.draw(canvas)
        } finally {
            canvas.restoreToCount(restore)
        }
    }
}
