package theme

import android.content.Context
import android.content.res.Configuration
import androidx.browser.customtabs.CustomTabsIntent

/** The app's Custom Tab look: the tab follows the app's day or night theme. */
fun CustomTabsIntent.Builder.applyDefaults(context: Context): CustomTabsIntent.Builder {
    val night = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    return setColorScheme(if (night) CustomTabsIntent.COLOR_SCHEME_DARK else CustomTabsIntent.COLOR_SCHEME_LIGHT)
}
