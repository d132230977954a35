package com.google.android.gms.internal.measurement

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

/** Settings screen helpers. */
object ThrowableUtils {
    /** Shows [message] in a short toast: [a4_2.x]. */
    @JvmStatic
    fun showToast(context: android.content.Context, message: CharSequence) = a4_2.x(context, message)

    /** The settings screen frame without top-bar actions: [a4_2.d]. */
    @Composable
    fun SettingsScaffold(onBack: () -> Unit, title: String, content: @Composable (PaddingValues) -> Unit) {
        a4_2.d(onBack, title, content = content)
    }
}
