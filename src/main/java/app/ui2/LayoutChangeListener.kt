/*
 * Dispatches layout-change callbacks by kind, and target is cast to a different type for each
 * kind. Kind 0 resumes a suspended coroutine once and then unregisters. Kind 1 resizes and offsets
 * the SearchView's AutoCompleteTextView drop-down. Kind 2 records the view's screen X and visible
 * display frame into a LayoutTarget.
 */
package app.ui2

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.appcompat.widget.SearchView
import app.widget.LayoutTarget
import com.quaranix.postit.R
import kotlin.coroutines.Continuation

class LayoutChangeListener(private val kind: Int, private val target: Any) : View.OnLayoutChangeListener {

    override fun onLayoutChange(view: View, i: Int, i2: Int, i3: Int, i4: Int, i5: Int, i6: Int, i7: Int, i8: Int) {
        // Any kind other than 0, 1 or 2 throws a NullPointerException.
        when (kind) {
            0 -> {
                // One-shot: resumes the waiting coroutine after the next layout pass.
                view.removeOnLayoutChangeListener(this)
                @Suppress("UNCHECKED_CAST")
                val continuation = target as Continuation<Unit>
                continuation.resumeWith(Result.success(Unit))
                return
            }
            1 -> {
                // Aligns the suggestion drop-down with the search view's anchor.
                val searchView = target as SearchView
                val autoCompleteTextView: AutoCompleteTextView = searchView.D
                val view2: View = searchView.L
                // Nothing is adjusted until L has been laid out wider than 1 px.
                if (view2.width > 1) {
                    val resources: Resources = searchView.context.resources
                    val paddingLeft = searchView.F.paddingLeft
                    val rect = Rect()
                    // A layoutDirection of 1 is View.LAYOUT_DIRECTION_RTL.
                    val z = searchView.layoutDirection == 1
                    val z2 = searchView.W
                    // When W is true, the drop-down grows by the item icon width plus the text's
                    // left padding; otherwise nothing extra is added.
                    val dimensionPixelSize = if (z2) resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_icon_width) + resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_text_padding_left) else 0
                    autoCompleteTextView.dropDownBackground.getPadding(rect)
                    // In RTL the offset only cancels the background's left padding. In LTR, with
                    // paddingLeft 16, padding rect 8/8 and no extra width, the offset is 16 - 8 =
                    // 8, and a 300 px L gives a width of 300 + 8 + 8 + 0 - 16 = 300.
                    autoCompleteTextView.dropDownHorizontalOffset = if (z) -rect.left else paddingLeft - (rect.left + dimensionPixelSize)
                    autoCompleteTextView.dropDownWidth = view2.width + rect.left + rect.right + dimensionPixelSize - paddingLeft
                }
                return
            }
            2 -> {
                val layoutTarget = target as LayoutTarget
                val iArr = IntArray(2)
                // Only the X coordinate is kept; the Y coordinate is discarded.
                view.getLocationOnScreen(iArr)
                layoutTarget.screenX = iArr[0]
                // Fills the target's existing displayFrame Rect in place.
                view.getWindowVisibleDisplayFrame(layoutTarget.displayFrame)
                return
            }
            else -> throw NullPointerException()
        }
    }
}
