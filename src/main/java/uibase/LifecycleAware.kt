package uibase

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment

/**
 * A launcher for the contract that [contract] gives; it is registered while the fragment is being
 * built but reads the contract only when launched, after injection.
 */
fun <I, O> Fragment.lifecycleAware(contract: () -> ActivityResultContract<I, O>): ActivityResultLauncher<I> =
    registerForActivityResult(object : ActivityResultContract<I, O>() {
        override fun createIntent(context: Context, input: I): Intent = contract().createIntent(context, input)

        override fun parseResult(resultCode: Int, intent: Intent?): O = contract().parseResult(resultCode, intent)
    }) {}
