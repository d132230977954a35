/*
 * Creates android.window.BackEvent instances and reads back their progress, swipe edge and touch
 * coordinates, all through the shared instance held in the companion field a.
 */
package androidx.activity

import android.window.BackEvent

class a_2 {
    companion object {
        @JvmField
        val a = a_2()
    }

    fun a(touchX: Float, touchY: Float, progress: Float, swipeEdge: Int): BackEvent =
        BackEvent(touchX, touchY, progress, swipeEdge)

    fun b(backEvent: BackEvent): Float = backEvent.progress
    fun c(backEvent: BackEvent): Int = backEvent.swipeEdge
    fun d(backEvent: BackEvent): Float = backEvent.touchX
    fun e(backEvent: BackEvent): Float = backEvent.touchY
}
