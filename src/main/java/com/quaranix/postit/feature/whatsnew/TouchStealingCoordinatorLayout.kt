/*
 * Blocks touches while disabled: dispatchTouchEvent returns false without calling the
 * CoordinatorLayout implementation, so no child sees the event.
 */
package com.quaranix.postit.feature.whatsnew

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.coordinatorlayout.widget.CoordinatorLayout

class TouchStealingCoordinatorLayout(context: Context, attributeSet: AttributeSet?) :
    CoordinatorLayout(context, attributeSet)  {

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return isEnabled && super.dispatchTouchEvent(ev)
    }
}
