package app.animation2

import android.view.View

/**
 * Sequence of this [View] followed by its parents.
 */
fun View.ViewAttachSuspendLambda():Sequence<View> = sequence {
    var view:View? = this@ViewAttachSuspendLambda

    while(view != null)
    {
        yield(view)

        // Stops at the root, whose parent is a ViewParent that is not a View.
        view = (view.parent as? View)
    }
}
