/*
 * Asks the view for a fresh insets pass each time it is attached; detaching does nothing.
 */
package app.insets

import android.view.View

internal class InsetsAttachListener : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        v.requestApplyInsets()
    }

    override fun onViewDetachedFromWindow(v: View) {
        // Empty
    }
}
