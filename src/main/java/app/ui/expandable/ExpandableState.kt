/*
 * Bundles a view's parent saved state with its expanded flag so both can be stored as one
 * Parcelable.
 */
package app.ui.expandable

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ExpandableState(
    @JvmField val superState: Parcelable?,
    @JvmField val isExpanded: Boolean,
) : Parcelable {

    override fun toString(): String = "State(superState=$superState, isExpanded=$isExpanded)"
}
