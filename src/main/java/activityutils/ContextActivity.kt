package activityutils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/**
 * The nearest activity of type [T] in this context's wrapper chain, or null.
 */
inline fun <reified T : Activity> Context.findActivity(): T? {
    var context: Context? = this
    while (context != null) {
        if (context is T) {
            return context
        }
        context = (context as? ContextWrapper)?.baseContext
    }
    return null
}
