package viewtree

import android.view.View
import android.view.ViewTreeObserver

/** Registers a one-shot callback for the view's next layout. */
object ViewTreeCallbacks {
    fun add(view: View, callback: ViewTreeObserver.OnGlobalLayoutListener) {
        view.viewTreeObserver.addOnGlobalLayoutListener(callback)
    }
}
