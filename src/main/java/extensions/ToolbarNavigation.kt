/*
 * Gives a toolbar the stock back arrow, and tapping it sends a back press to the hosting activity.
 */
package extensions

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar

/** The toolbar's up button goes back, as the system back does. */
fun Toolbar.setUpNavigation() {
    setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
    setNavigationOnClickListener {
        var context: Context? = context
        // Peels off context wrappers until it reaches an activity; if none is found, the tap does
        // nothing.
        while (context is ContextWrapper && context !is ComponentActivity) context = context.baseContext
        (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
    }
}
