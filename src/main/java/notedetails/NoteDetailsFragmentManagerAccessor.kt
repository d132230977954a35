/*
 * Wraps a receiver and an integer selector as a no-argument function that returns a fragment
 * manager chosen by the selector, or clears an interaction state.
 */
package notedetails

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.interaction.InteractionState

class NoteDetailsFragmentManagerAccessor(
    private val kind: Int,
    private val receiver: Any,
) : () -> Any {
    override fun invoke(): Any {
        // Any kind other than 8, 9 or 2 treats the receiver as a Fragment and returns its child
        // manager; a receiver of the wrong type throws ClassCastException.
        return when (kind) {
            8 -> {
                (receiver as Fragment).parentFragmentManager
            }
            9 -> {
                (receiver as FragmentActivity).supportFragmentManager
            }
            2 -> {
                (receiver as InteractionState).clear()
                // Returning Unit keeps the clearing case a non-null Any.
                Unit
            }
            else -> {
                (receiver as Fragment).childFragmentManager
            }
        }
    }
}
