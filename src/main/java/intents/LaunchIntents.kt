package intents

import android.content.Intent

/** The intent as started from the app for another app's screen: in its own task. */
fun Intent.toLaunchIntent(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
