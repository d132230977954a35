package app.contact

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/** The intent a route starts with no input, for callers that start it outside an activity (widgets). */
object ContactHostIntentFactory {
    fun create(route: ActivityResultContract<Any?, Any?>, context: Context): Intent =
        route.createIntent(context, null)
}
