/*
 * Runs a callback before each draw of a view, but only while the view is attached. It registers on
 * the current ViewTreeObserver on each attach and unregisters on detach, and close ends both
 * registrations. The callback's result becomes onPreDraw's, which decides whether the pending draw
 * proceeds.
 */
package app.ui2

import android.view.View
import android.view.ViewTreeObserver
import java.io.Closeable

class AttachedPreDrawListener(
    private val view: View,
    private val callback: View.() -> Boolean
): ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener,
    Closeable {
    private var treeObserver: ViewTreeObserver? = null

    init {
        view.addOnAttachStateChangeListener(this)
        // An already attached view sends no attach event, so registration happens here.
        if (view.isAttachedToWindow) {
            onViewAttachedToWindow(view)
        }
    }

    private fun detachObserver() {
        // The observer saved at attach may be dead, and in that case removal goes through the
        // view's current observer.
        if ((treeObserver?.isAlive != true)) {
            view.viewTreeObserver.removeOnPreDrawListener(this)
        } else {
            treeObserver?.removeOnPreDrawListener(this)
        }
        treeObserver = null
    }

    override fun close() {
        detachObserver()
        view.removeOnAttachStateChangeListener(this)
        treeObserver = null
    }

    override fun onPreDraw(): Boolean {
        return view.callback()
    }

    override fun onViewAttachedToWindow(v: View) {
        val observer = v.viewTreeObserver
        observer.addOnPreDrawListener(this)
        treeObserver = observer
    }

    override fun onViewDetachedFromWindow(v: View) {
        detachObserver()
    }

}
