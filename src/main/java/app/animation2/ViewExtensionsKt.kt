package app.animation2

import app.support.AppUtils.Companion.assertMainThread
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.ViewCompat
import app.trello.export.ViewPropertyAccessor
import app.util4.DrawMode
import fb.LayoutRequest

fun View.applyWindowInsets(listener:(v:View, insets:WindowInsetsCompat, initialPadding:InitialPadding) -> WindowInsetsCompat)
{
    // Capture initial padding
    val initialPadding = InitialPadding(this)

    // The padding captured above is passed on every insets dispatch, so listeners can add insets
    // to it instead of stacking them.
    ViewCompat.setOnApplyWindowInsetsListener(this) {
            v, insets -> listener(v, insets, initialPadding)
    }

    // Edge case when ui insets are not applied as the view is not actually attached yet, do manual trigger.
    if(!isAttachedToWindow)
    {
        // requestApplyInsets has no effect before attachment, so the request is deferred until
        // attach.
        addOnAttachStateChangeListener(ApplyInsetsOnAttachListener())
    }
    else
    {
        requestApplyInsets()
    }
}

val SCALE_TAG_KEY = ViewPropertyAccessor("scale", 9)
var View.scale:Float
    get() = (this.scaleX + this.scaleY) / 2f
    set(value)
    {
        this.scaleX = value
        this.scaleY = value
    }

/**
 * requestLayout(), but with additional checks
 */
fun View.requestLayoutOrPost()
{
    // View layout state must only be touched on the main thread.
    assertMainThread()

    // During a layout pass the request is posted instead of issued directly.
    if(isInLayout)
    {
        // A requestLayout during a layout pass can be ignored, so it is deferred to run after the
        // pass.
        DrawMode.runOnMainThread(LayoutRequest(this, 1))
    }
    else
    {
        this.requestLayout()
    }
}

/**
 * Uses relative padding so start and end follow the layout direction.
 */
fun ViewGroup.setPaddingBottomCompat(bottom:Int) = setPaddingRelative(paddingStart, paddingTop, paddingEnd, bottom)
fun View.setPaddingEndCompat(end:Int) = setPaddingRelative(paddingStart, paddingTop, end, paddingBottom)

/**
 * @return `true` when the [InputMethodManager] successfully closed the keyboard.
 */
fun View.hideSoftInputMethod():Boolean
{
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    // Returns false when the view has no window token, for example when detached.
    return inputMethodManager.hideSoftInputFromWindow(this.windowToken, 0)
}

fun View.showSoftInputMethod()
{
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    // SHOW_IMPLICIT lets the system decline showing the keyboard; the view usually needs focus
    // first.
    inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}
