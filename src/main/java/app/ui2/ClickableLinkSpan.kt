/*
 * Forwards a click on this span of text to the supplied callback, along with the view that was
 * clicked.
 */
package app.ui2

import android.text.style.ClickableSpan
import android.view.View

class ClickableLinkSpan(private val onClickAction: (View) -> Unit) : ClickableSpan() {

    override fun onClick(view: View) {
        onClickAction.invoke(view)
    }
}
