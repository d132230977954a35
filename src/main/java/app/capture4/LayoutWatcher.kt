/*
 * Reruns the capture preview fragment's inset padding update on each global layout of a view until
 * cancelled. The layout listener is added to the view tree observer whenever the view attaches and
 * removed on detach, while cancel removes both listeners for good. A ViewTreeObserver can stop
 * being alive, so the stored observer is refreshed from the view before anything is removed from
 * it.
 */
package app.capture4

import android.view.View
import android.view.ViewTreeObserver
import app.util.Cancelable
import com.quaranix.postit.feature.capturepreview.CapturePreviewFragment

class LayoutWatcher(
    private val view: View,
    private val fragment: CapturePreviewFragment,
) : ViewTreeObserver.OnGlobalLayoutListener,
    View.OnAttachStateChangeListener,
    Cancelable {

    private var cancelled = false
    private var observer: ViewTreeObserver = view.viewTreeObserver

    override fun cancel() {
        if (!cancelled) {
            view.removeOnAttachStateChangeListener(this)
            if (!observer.isAlive) {
                observer = view.viewTreeObserver
            }
            observer.removeOnGlobalLayoutListener(this)
            cancelled = true
        }
    }

    override fun onGlobalLayout() {
        if (!cancelled) {
            CapturePreviewFragment.updateInsetPadding(fragment)
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        observer = v.viewTreeObserver
        val current = observer
        if (!cancelled) {
            current.addOnGlobalLayoutListener(this)
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
        if (!observer.isAlive) {
            observer = view.viewTreeObserver
        }
        observer.removeOnGlobalLayoutListener(this)
    }
}
