package app.animation2

import android.view.View

// Hack for applying Ui Insets to views that are not attached yet.
class ApplyInsetsOnAttachListener:View.OnAttachStateChangeListener
{
    override fun onViewAttachedToWindow(v:View)
    {
        // Removed first so insets are requested only on the first attach.
        v.removeOnAttachStateChangeListener(this)
        v.requestApplyInsets()
    }

    override fun onViewDetachedFromWindow(v:View)
    {

    }
}
