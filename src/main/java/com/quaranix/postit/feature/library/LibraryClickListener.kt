package com.quaranix.postit.feature.library

import android.view.View

/**
 * The library's button clicks: kind 0 is the widget pickers' back arrow, 1 closes the selection
 * and any other value is the help button, which opens the FAQ.
 */
class LibraryClickListener(
    val fragment: LibraryFragment,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
            1 -> fragment.exitSelectionMode(true)
            else -> with(fragment) { faqLauncher.launchSafely(null) }
        }
    }
}
