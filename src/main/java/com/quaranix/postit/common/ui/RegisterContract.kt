package com.quaranix.postit.common.ui

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment

/**
 * Registers an activity-result launcher for an injected contract: [contract] is read only when
 * the launcher starts or a result comes back, so the contract may be injected after
 * registration (Hilt injects in onAttach, after the fragment's registrations).
 */
fun <I, O> Fragment.registerContract(
    contract: () -> ActivityResultContract<I, O>,
    callback: (O) -> Unit,
): ActivityResultLauncher<I> = registerForActivityResult(
    object : ActivityResultContract<I, O>() {
        override fun createIntent(context: Context, input: I): Intent = contract().createIntent(context, input)

        override fun parseResult(resultCode: Int, intent: Intent?): O = contract().parseResult(resultCode, intent)
    },
) { callback(it) }
