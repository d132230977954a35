package intents

import android.content.Intent

/** The intent as started from the app for another app's screen: in its own task. */
fun Intent.toLaunchIntent(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

/** On ChromeOS a Custom Tab opens in a window of its own: the intent starts a new task. */
fun Intent.addChromeOsFlag(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
