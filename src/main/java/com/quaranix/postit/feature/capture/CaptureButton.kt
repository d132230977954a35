package com.quaranix.postit.feature.capture

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

/** The shutter button; in touch-and-hold mode a capture needs the button held down. */
class CaptureButton(context: Context, attrs: AttributeSet?) : AppCompatImageButton(context, attrs) {
    var touchAndHold: Boolean = false
}
