package theme

import android.content.Context
import androidx.browser.customtabs.CustomTabsIntent

/** The app's Custom Tabs open and close with a fade instead of the browser's slide. */
fun CustomTabsIntent.Builder.applyDefaults(context: Context): CustomTabsIntent.Builder =
    setStartAnimations(context, android.R.anim.fade_in, android.R.anim.fade_out)
        .setExitAnimations(context, android.R.anim.fade_in, android.R.anim.fade_out)
