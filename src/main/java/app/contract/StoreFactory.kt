/*
 * Wraps a contract so that the caller's input is first converted by mapper, using the launching
 * Context; parseResult passes the wrapped contract's output through unchanged.
 */
package app.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

public class StoreFactory(
    public val contract: ActivityResultContract<Any?, Any?>,
    public val mapper: (Context, Any?) -> Any?
) : ActivityResultContract<Any?, Any?>() {
    override fun createIntent(context: Context, input: Any?): Intent {
        val contractInput: Any? = mapper.invoke(context, input)

        return contract.createIntent(context, contractInput)
    }

    /**
     * mapper runs here and again in createIntent, so a launch that checks for a synchronous result
     * before building the intent calls mapper twice.
     */
    override fun getSynchronousResult(context: Context, input: Any?): SynchronousResult<Any?>? {
        val contractInput: Any? = mapper.invoke(context, input)

        return contract.getSynchronousResult(context, contractInput)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Any? {
        return contract.parseResult(resultCode, intent)
    }
}
