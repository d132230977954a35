package com.quaranix.postit.feature.capture

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton

/**
 * The shutter button; in touch-and-hold mode a capture needs the button held down (its click comes
 * with the long press), and a tap shows [touchAndHoldHint] instead.
 */
class CaptureButton(context: Context, attrs: AttributeSet?) : AppCompatImageButton(context, attrs) {
    var touchAndHold: Boolean = false
        set(value) {
            field = value
            isLongClickable = value
        }

    var touchAndHoldHint: View? = null

    override fun performClick(): Boolean {
        if (!touchAndHold) return super.performClick()
        touchAndHoldHint?.apply {
            alpha = 1f
            visibility = View.VISIBLE
        }
        return true
    }

    override fun performLongClick(): Boolean = if (touchAndHold) super.performClick() else super.performLongClick()
}
