/*
 * Implements a function of context and input that ignores both and returns the intent that the
 * injected builder makes for one of three actions, chosen by the numeric action.
 */
package com.quaranix.postit.app

import android.content.Context
import android.content.Intent
import app.di.AppIntents

class ActionIntentFactory(private val intentBuilder: AppIntents,
                          private val action: Int) : (Context, Any?) -> Any? {

    override fun invoke(context: Context, input: Any?): Any? =
        when(action) {
            // Only 0 and 1 are matched, so every other value, negative ones included, gets the
            // import action.
            0 -> intentBuilder.createActionIntent(Intent.ACTION_MAIN)
            1 -> intentBuilder.createActionIntent("com.quaranix.postit.intent.action.CAPTURE")
            else -> intentBuilder.createActionIntent("com.quaranix.postit.intent.action.IMPORT")
        }
}
