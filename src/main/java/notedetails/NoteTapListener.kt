package notedetails

import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment

/**
 * Tells a tap from a drag by comparing the down and up points against the system touch slop.
 */
class TapListener(val fragment: NoteDetailsFragment) : View.OnTouchListener {
    val touchSlop = ViewConfiguration.get(fragment.requireContext()).scaledTouchSlop
    val downPoint = PointF()

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            // Returning false on down lets the view under it still get the gesture.
            MotionEvent.ACTION_DOWN -> {
                downPoint.set(event.x, event.y)
                return false
            }
            MotionEvent.ACTION_UP -> {
                // Both axes must move less than the slop; moving exactly the slop counts as a
                // drag.
                if (Math.abs(event.x - downPoint.x) < touchSlop && Math.abs(event.y - downPoint.y) < touchSlop) {
                    val recyclerView = fragment.binding.recyclerView
                    // A tap that hits no note in the list counts as a tap on the background.
                    if (recyclerView.findChildViewUnder(downPoint.x, downPoint.y) == null) {
                        NoteDetailsFragment.onOutsideTapped(fragment)
                        return true
                    }
                    return false
                }
                return false
            }
            else -> return false
        }
    }
}
