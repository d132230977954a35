package fb

import android.view.View

/**
 * A deferred requestLayout of [view] (posted when a layout pass is running; kind 1).
 */
class LayoutRequest(private val view: View, private val kind: Int) : Runnable {
    override fun run() {
        view.requestLayout()
    }
}
