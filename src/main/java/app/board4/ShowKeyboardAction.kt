package app.board4

import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Posted to a focused text view once its window has focus: shows the soft keyboard for it, then
 * runs [then] with the view (the board's group title selects its whole text).
 */
class ShowKeyboardAction(val view: View, val then: (Any?) -> Any?) : Runnable {
    override fun run() {
        view.context.getSystemService(InputMethodManager::class.java)
            ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        then.invoke(view)
    }
}
