package com.quaranix.postit.common.ui.contracts

import androidx.core.graphics.Insets

/** How the board screen and the container that hosts it talk to each other. */
interface BoardContract {
    /** The board screen placed in the container's slot. */
    interface ChildFragment

    /** The container hosting the board screen. */
    interface ParentFragment {
        /** The room the container's own bars take around the board. */
        val insets: Insets

        /** The board is about to open the note editor with a transition. */
        fun onEditorTransition()

        /** Shows or hides the container's progress bar. */
        fun shouldShowProgressBar(show: Boolean)
    }
}
