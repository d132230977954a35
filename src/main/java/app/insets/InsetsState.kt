package app.insets

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Insets of one window insets type, in pixels, and whether those bars are visible; each value is
 * Compose state, so readers recompose when a dispatch changes it.
 */
class InsetsState {
    @JvmField val left: MutableState<Int> = mutableStateOf(0)
    @JvmField val top: MutableState<Int> = mutableStateOf(0)
    @JvmField val right: MutableState<Int> = mutableStateOf(0)
    @JvmField val bottom: MutableState<Int> = mutableStateOf(0)
    @JvmField val isVisible: MutableState<Boolean> = mutableStateOf(true)
}
