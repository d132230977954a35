/*
 * Serves as one contract class for two kinds of launch, chosen by type: type 0 forwards to a
 * StoreFactory target but yields no result, and type 1 opens the activity class held in target
 * with auth extras and turns its reply into AuthCancelled or an AuthSuccess payload. target is
 * cast on each call, so a target of the wrong kind for its type fails with ClassCastException.
 */
package app.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.browser.customtabs.CustomTabsIntent
import app.core.ActivityResultPayload
import app.integration.auth.AuthCancelled
import app.integration.auth.Input as AuthInput
import app.integration.auth.Success as AuthSuccess

/**
 * type selects behaviour: 0 delegates to a StoreFactory target, 1 starts target as an activity
 * class, and any other value builds an end-session request and hands it to a nested launcher.
 * Type 2 (the identity server's sign-out) waits on its auth classes (ActivityLauncherRest.kt).
 */
public class ActivityLauncher : ActivityResultContract<Any?, Any?> {
    /**
     * Fixed at construction; every override branches on it.
     */
    public val type: Int
    public val target: Any?

    public constructor(type: Int, target: Any?) {
        this.type = type
        this.target = target
    }

    /**
     * Falls back to a default Custom Tabs intent when the input has none; the tabs intent itself
     * is passed as an extra, and animationBundle is always put as null.
     */
    public fun buildAuthIntent(context: Context, input: AuthInput): Intent {
        val tabs: CustomTabsIntent? = input.customTabsIntent
        val customTabsIntent: CustomTabsIntent = if (tabs != null) tabs else CustomTabsIntent.Builder().build()
        val animationBundle: Bundle? = null
        val activityClass: Class<*> = this.target as Class<*>
        return Intent(context, activityClass).putExtra("authUri", input.authUri).putExtra("exampleRedirectUri", input.exampleRedirectUri).putExtra("intent", customTabsIntent.intent).putExtra("animationBundle", animationBundle)
    }

    public override fun createIntent(context: Context, input: Any?): Intent {
        return when (this.type) {
            0 -> (this.target as StoreFactory).createIntent(context, input)
            1 -> this.buildAuthIntent(context, input as AuthInput)
            else -> throw UnsupportedOperationException("Launcher type $type is not in the build yet")
        }
    }

    /**
     * For type 0, returns null whenever the StoreFactory has no synchronous result and throws
     * otherwise, so the launch always goes through createIntent; type 1 uses the base behaviour.
     */
    override fun getSynchronousResult(context: Context, input: Any?): (SynchronousResult<Any?>)? {
        return when (this.type) {
            0 -> {
                if ((this.target as StoreFactory).getSynchronousResult(context, input) != null) {
                    throw UnsupportedOperationException("This contract produces no results")
                }
                null
            }
            else -> super.getSynchronousResult(context, input)
        }
    }

    /**
     * For type 0, the StoreFactory's contract still parses the result first, so any side effects
     * or exceptions there happen before the UnsupportedOperationException.
     */
    public override fun parseResult(resultCode: Int, intent: Intent?): Any? {
        return when (this.type) {
            0 -> {
                (this.target as StoreFactory).contract.parseResult(resultCode, intent)
                throw UnsupportedOperationException("This contract produces no results")
            }
            1 -> parseActivityResult(resultCode, intent)
            else -> throw UnsupportedOperationException("Launcher type $type is not in the build yet")
        }
    }

    companion object {
        /**
         * RESULT_OK requires an intent that carries a parcelable AuthSuccess under "result"; a
         * null intent or a missing extra throws IllegalArgumentException.
         */
        @JvmStatic
        public fun parseActivityResult(resultCode: Int, intent: Intent?): ActivityResultPayload {
            // Any code other than RESULT_OK and RESULT_CANCELED throws.
            if (resultCode != Activity.RESULT_OK) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    return AuthCancelled
                } else {
                    throw IllegalArgumentException("Unknown result code $resultCode")
                }
            } else {
                val payload: AuthSuccess?
                if (intent != null) {
                    payload = intent.getParcelableExtra<AuthSuccess>("result")
                } else {
                    payload = null
                }

                if (payload == null) {
                    throw IllegalArgumentException("Required value was null.")
                } else {
                    return payload
                }
            }
        }
    }
}
