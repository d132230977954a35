package transitions

import android.graphics.RectF

/** A view that gives ScalingChangeBounds its own bounds instead of its 0,0,width,height. */
interface RectProvider {
    fun bounds(): RectF
}
