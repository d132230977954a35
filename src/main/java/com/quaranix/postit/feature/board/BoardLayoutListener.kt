package com.quaranix.postit.feature.board

import android.view.View

/** Each layout of the board view refreshes its fragment's empty state (groups added or removed). */
class BoardLayoutListener : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        (v as BoardView).fragment.updateEmptyState(true)
    }
}
