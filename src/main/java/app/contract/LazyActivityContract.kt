/*
 * The two constructors differ only in the initializer they accept and the type tag they record;
 * every override reads contract.value, which creates the contract on the first call.
 */
package app.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.debugmenu.SurveysContractLookup

/**
 * An [ActivityResultContract] that creates the wrapped [contract] lazily, on first use, and
 * delegates [createIntent], [getSynchronousResult] and [parseResult] to it.
 */
public class LazyActivityContract : ActivityResultContract<Any?, Any?> {
    /**
     * PUBLICATION mode lets concurrent first accesses each run the initializer, but only the first
     * value stored is kept, and all later callers get that value.
     */
    public val contract: Lazy<ActivityResultContract<Any?, Any?>>
    /**
     * Set to 0 when built from a SurveysContractLookup and to 1 when built from a lambda; both
     * when branches delegate in the same way.
     */
    public val type: Int

    public constructor(lookup: SurveysContractLookup) {
        this.type = 0;
        this.contract = lazy(
            LazyThreadSafetyMode.PUBLICATION,
            lookup
        );
    }

    public constructor(initializer: () -> ActivityResultContract<Any?, Any?>) {
        this.type = 1;
        this.contract = lazy(
            LazyThreadSafetyMode.PUBLICATION,
            initializer
        );
    }

    /**
     * Whichever of the three overrides runs first calls the initializer; later calls reuse the
     * cached contract.
     */
    public override fun createIntent(context: Context, input: Any?): Intent {
        return when (this.type) {
            0 -> this.contract.value.createIntent(context, input)
            else -> this.contract.value.createIntent(context, input)
        }
    }

    public override fun getSynchronousResult(context: Context, input: Any?): (SynchronousResult<Any?>)? {
        return when (this.type) {
            0 -> this.contract.value.getSynchronousResult(context, input)
            else -> this.contract.value.getSynchronousResult(context, input)
        }
    }

    public override fun parseResult(resultCode: Int, intent: Intent?): Any? {
        return when (this.type) {
            0 -> this.contract.value.parseResult(resultCode, intent)
            else -> this.contract.value.parseResult(resultCode, intent)
        }
    }
}
