/*
 * Runs one of two editor actions chosen by kind and ignores its argument. Kind 0 refits the text
 * layout; any other kind applies the transform.
 */
package app.noteeditor

import app.analytics.BulletStyle
import com.google.android.gms.internal.measurement.c5_2

class EditorCallback(private val editor: DragTextView, private val kind: Int) :
    Function1<Any?, Unit> {
    override fun invoke(param: Any?) {
        when (kind) {
            0 -> {
                with(editor) {
                    layoutLock++
                    needsSizeFit = true
                    // Relays out at once only when the view is laid out with no pending request,
                    // or is already mid-layout.
                    if (isLaidOut && !isLayoutRequested || isInLayout) updateTextLayout()
                    layoutLock--
                    listStyleListener?.invoke(textSync.findListItemAtSelection()?.let { c5_2.bulletStyle(it) } ?: BulletStyle.NONE)
                }
            }
            else -> {
                editor.applyTransform()
            }
        }
    }
}
