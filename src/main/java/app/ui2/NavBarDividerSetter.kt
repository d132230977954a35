package app.ui2

import android.view.Window

/**
 * Sets the colour of the navigation bar divider of a window, in whatever way the platform allows.
 */
abstract class NavBarDividerSetter {
    abstract fun setDividerColor(window: Window, color: Int)
}
