// Kinds 0 to 5 of the MultiTextWatcher bag, waiting on classes still out of the build (search view,
// drag text view, account deletion, note details); move each back into MultiTextWatcher once it
// compiles.
package app.ui3

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.SearchView
import app.noteeditor.BottomSheetDispatcher
import app.noteeditor.DragTextView
import com.google.android.material.textfield.TextInputLayout
import notedetails.NoteItemViewHolder

/**
 * A single TextWatcher whose behaviour is chosen by kind, fixed at construction. target is cast to
 * the type that kind expects, so a target of another type makes the matching callback throw
 * ClassCastException.
 */
class MultiTextWatcherRest(private val kind: Int, private val target: Any) : TextWatcher {

    override fun beforeTextChanged(
        text: CharSequence?,
        charFrom: Int,
        charsToReplace: Int,
        charsToWrite: Int
    ) {
        // No kind does anything before a change.
        when (kind) {
            0 -> Unit
            1 -> Unit
            else -> Unit
        }
    }

    override fun onTextChanged(
        text: CharSequence?,
        charFrom: Int,
        charsToReplace: Int,
        charsToWrite: Int
    ) {
        // Only kind 0 reacts while text changes; every other kind returns at once.
        when (kind) {
            0 -> {
                // Kind 0 must be paired with a SearchView target, or this cast throws.
                val searchView = target as SearchView
                TextUtils.isEmpty(searchView.D.text)
                searchView.I.visibility = View.GONE
                searchView.K.visibility = View.GONE
                searchView.n()
                searchView.G.visibility = View.GONE
                // e0 holds the last text seen, so U.x fires only on a real difference. With e0
                // "ab", a new text "abc" calls it with "abc", but "ab" again does not. A null text
                // compares as null yet is passed and stored as the string "null", Kotlin's
                // toString of a null receiver.
                if (searchView.U != null && !TextUtils.equals(text, searchView.e0)) {
                    searchView.U.x(text.toString())
                }
                // Updated even when U is null, so e0 keeps tracking the text either way.
                searchView.e0 = text.toString()
            }
            else -> Unit
        }
    }

    override fun afterTextChanged(text: Editable?) {
        // Only kind 4 acts after a change. Kinds 0 and 1 and any value without a branch pass
        // through without effect.
        when (kind) {
            0 -> Unit
            1 -> Unit // in MultiTextWatcher
            4 -> {
                val layout = target as TextInputLayout
                // This call, given the inverted K0 flag, always comes first. The y and G flags are
                // read only after it, and each passes the new text to r and y respectively when
                // set.
                layout.x(!layout.K0, false)
                if (layout.y) {
                    layout.r(text)
                }
                if (layout.G) {
                    layout.y(text)
                }
            }
            // Kind 5 is in MultiTextWatcher.
        }
    }

    private fun onTextEventA(charFrom: Int, charsToReplace: Int, charsToWrite: Int, text: CharSequence?) {
    }

    private fun onTextEventB(charFrom: Int, charsToReplace: Int, charsToWrite: Int, text: CharSequence?) {
    }

    private fun onTextEventC(text: Editable?) {
        if ((target as NoteItemViewHolder).ocrInput.hasFocus()) {
            target.isBound = true
        }
    }

    private fun onTextEventD(charFrom: Int, charsToReplace: Int, charsToWrite: Int, text: CharSequence?) {
    }

    private fun onTextEventE(charFrom: Int, charsToReplace: Int, charsToWrite: Int, text: CharSequence?) {
    }

    private fun onTextEventF(charFrom: Int, charsToReplace: Int, charsToWrite: Int, text: CharSequence?) {
    }

    private fun onTextEventG(charFrom: Int, charsToReplace: Int, charsToWrite: Int, text: CharSequence?) {
    }

    private fun onTextEventH(charFrom: Int, charsToReplace: Int, charsToWrite: Int, text: CharSequence?) {
    }

    private fun onTextEventI(charFrom: Int, charsToReplace: Int, charsToWrite: Int, text: CharSequence?) {
    }

    private fun onTextEventJ(charFrom: Int, charsToReplace: Int, charsToWrite: Int, text: CharSequence?) {
    }

    private fun onTextEventK(charFrom: Int, charsToReplace: Int, charsToWrite: Int, text: CharSequence?) {
    }

    private fun onTextEventL(charFrom: Int, charsToReplace: Int, charsToWrite: Int, text: CharSequence?) {
    }

    private fun onTextEventM(charFrom: Int, charsToReplace: Int, charsToWrite: Int, text: CharSequence?) {
    }

}
