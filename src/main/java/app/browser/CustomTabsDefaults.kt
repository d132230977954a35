package app.browser

import android.content.Context
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import com.quaranix.postit.R
import theme.applyDefaults
import themes.colorFromAttribute

/** The app's Custom Tab: its toolbar in the theme's primary colour, the page title shown. */
object CustomTabsDefaults {
    @JvmStatic
    fun params(context: Context): Pair<Context, CustomTabColorSchemeParams> =
        context to CustomTabColorSchemeParams.Builder().setToolbarColor(context.colorFromAttribute(R.attr.colorPrimary)).build()

    @JvmStatic
    fun builder(params: Pair<Context, CustomTabColorSchemeParams>): CustomTabsIntent.Builder =
        CustomTabsIntent.Builder().setDefaultColorSchemeParams(params.second).setShowTitle(true).applyDefaults(params.first)
}
