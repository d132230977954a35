/*
 * Supplies the outline of a PlusButton in one of two ways. Kind 0 follows the expanded background
 * while it is visible, or else draws a rounded rect at the bottom of the button. Any other kind
 * takes BACKGROUND's outline for the view and asks the button to refresh its own outline.
 */
package app.ui.expandable

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.quaranix.postit.common.ui.plusbutton.PlusButton

class PlusButtonOutline(
    @JvmField val button: PlusButton,
    @JvmField val kind: Int,
) : ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline) {
        when (kind) {
            0 -> {
                val background = button.expandedBackground

                if (background != null && background.visibility == View.VISIBLE) {
                    BACKGROUND.getOutline(background, outline)

                    // The outline is computed in the background's own coordinates; offsetting by
                    // its left and top places it where the background sits inside the button.
                    outline.offset(background.left, background.top)
                } else {
                    // For a button 40 wide and 100 tall, this gives a 40×40 square from y 60 to
                    // 100 with radius 20, a circle at the bottom.
                    outline.setRoundRect(
                        0,
                        button.height - button.width,
                        button.width,
                        button.height,
                        button.width / 2.0f,
                    )
                }
            }
            else -> {
                BACKGROUND.getOutline(view, outline)

                // Each outline computed for this view also invalidates the button's outline.
                button.invalidateOutline()
            }
        }
    }
}
