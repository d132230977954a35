package app.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/**
 * type selects behaviour: 0 delegates to a StoreFactory target, 1 starts target as an activity
 * class, and any other value builds an end-session request and hands it to a nested launcher.
 * Types 1 and 2 (the identity server's sign-in and sign-out) wait on their auth classes
 * (ActivityLauncherRest.kt).
 */
public class ActivityLauncher : ActivityResultContract<Any?, Any?> {
    public val type: Int
    public val target: Any?

    public constructor(type: Int, target: Any?) {
        this.type = type
        this.target = target
    }

    public override fun createIntent(context: Context, input: Any?): Intent {
        return when (this.type) {
            0 -> (this.target as StoreFactory).createIntent(context, input)
            else -> throw UnsupportedOperationException("Launcher type $type is not in the build yet")
        }
    }

    override fun getSynchronousResult(context: Context, input: Any?): (SynchronousResult<Any?>)? {
        return when (this.type) {
            0 -> {
                // Type 0 must not be satisfied synchronously; a synchronous result from the
                // wrapped contract throws.
                if ((this.target as StoreFactory).getSynchronousResult(context, input) != null) {
                    throw UnsupportedOperationException("This contract produces no results")
                }
                null
            }
            else -> super.getSynchronousResult(context, input)
        }
    }

    public override fun parseResult(resultCode: Int, intent: Intent?): Any? {
        return when (this.type) {
            0 -> {
                (this.target as StoreFactory).contract.parseResult(resultCode, intent)
                // The wrapped contract still parses first, but type 0 always throws afterwards.
                throw UnsupportedOperationException("This contract produces no results")
            }
            else -> throw UnsupportedOperationException("Launcher type $type is not in the build yet")
        }
    }
}
