package app.fragments

import androidx.fragment.app.Fragment

/**
 * Whether the fragment is added, not hidden and its view is shown in a window.
 */
val Fragment.isFragmentVisible: Boolean
    get() = isVisible
