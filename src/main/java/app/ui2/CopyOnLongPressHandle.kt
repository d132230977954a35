/*
 * Tags a view with this handle. cancel acts only while the tag still holds this handle: it clears
 * the context-menu listener, restores the saved long-clickable flag and clears the tag.
 */
package app.ui2

import android.view.View
import app.util.Cancelable
import com.quaranix.postit.R

class CopyOnLongPressHandle(
    private val view: View,
    private val longClickable: Boolean,
): Cancelable {
    init {
        view.setTag(R.id.tag_copyOnLongPress, this)
    }

    override fun cancel() {
        if (view.getTag(R.id.tag_copyOnLongPress) == this) {
            view.setOnCreateContextMenuListener(null)
            view.isLongClickable = longClickable
            view.setTag(R.id.tag_copyOnLongPress, null)
        }
    }
}
