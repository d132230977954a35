package app.shape

import android.content.Intent

/** The intent started from outside an activity (a widget's pending intent): in a task of its own. */
fun Intent.toActivityIntent(): Intent = IntentUtils.prepare(this)
