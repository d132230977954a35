package intents

import android.content.Intent

/** The intent as started from the app for another app's screen: in its own task. */
fun Intent.toLaunchIntent(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

/** On Chrome OS a Custom Tab opens in the browser itself (the Custom Tab UI is opted out of). */
fun Intent.addChromeOsFlag(): Intent = androidx.browser.customtabs.CustomTabsIntent.setAlwaysUseBrowserUI(this)
