// Mode 1 of GridOverlayDrawable: appcompat's action bar background drawable (the library draws its
// own; this copy reads the container's package-private fields), split off the camera grid.
package app.capture2

import android.graphics.Canvas
import android.graphics.Outline
import androidx.appcompat.widget.ActionBarContainer

internal fun gridOverlayRestDraw(target: Any, canvas: Canvas) {
        when (1) {
            else -> {
                val b = target as ActionBarContainer
                if (b.u) {
                    val drawable = b.t
                    if (drawable != null) {
                        drawable.draw(canvas)
                    }
                } else {
                    if (b.r != null) {
                        b.r!!.draw(canvas)
                    }

                    if (b.s != null && b.v) {
                        b.s!!.draw(canvas)
                    }
                }
            }
        }
}

internal fun gridOverlayRestOutline(target: Any, outline: Outline) {
        when (1) {
            1 -> {
                val b = target as ActionBarContainer
                if (b.u) {
                    if (b.t != null) {
                        b.t!!.getOutline(outline)
                    }
                } else if (b.r != null) {
                    b.r!!.getOutline(outline)
                }
            }
        }
}
