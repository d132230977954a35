package lambdas

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

/**
 * R8 lambda group; the kind selects the body. Kind 6 is the contract at the end of an app route:
 * the route's mapper has already built the intent, which is started as it is.
 */
class IndexedLambda(val kind: Int) : ActivityResultContract<Any?, Any?>() {
    override fun createIntent(context: Context, input: Any?): Intent = input as Intent

    override fun parseResult(resultCode: Int, intent: Intent?): Any? = ActivityResult(resultCode, intent)
}
