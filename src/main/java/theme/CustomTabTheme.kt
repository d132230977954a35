package theme

import android.content.Context
import android.util.TypedValue
import androidx.browser.customtabs.CustomTabsIntent

/** The colour the context's theme gives [attr]. */
fun Context.resolveColorAttribute(attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return if (value.resourceId != 0) getColor(value.resourceId) else value.data
}

/** The app's Custom Tabs open and close with a fade instead of the browser's slide. */
fun CustomTabsIntent.Builder.applyDefaults(context: Context): CustomTabsIntent.Builder =
    setStartAnimations(context, android.R.anim.fade_in, android.R.anim.fade_out)
        .setExitAnimations(context, android.R.anim.fade_in, android.R.anim.fade_out)
