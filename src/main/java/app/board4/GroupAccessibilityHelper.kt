package app.board4

import android.view.View

/** Drives a board view's state animation; jumpToCurrentState ends it at the view's current state. */
class GroupAccessibilityHelper(val view: View) {

    fun jumpToCurrentState() {
        view.stateListAnimator?.jumpToCurrentState()
    }
}
