/*
 * Reports whether any child fragment counts as visible; implementers must be Fragments, or the
 * cast throws.
 */
package app.ui2

import androidx.fragment.app.Fragment
import app.fragments.isFragmentVisible

interface ChildFragmentsHost {
    fun hasVisibleChildFragment() =
        (this as Fragment).childFragmentManager.fragments.any {
            it.isFragmentVisible
        }
}
