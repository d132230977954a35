package com.google.android.gms.internal.measurement

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

/** Settings screen helpers. */
object SettingsUi {
    /** Shows [message] in a short toast: [UiUtils.showToast]. */
    @JvmStatic
    fun showToast(context: android.content.Context, message: CharSequence) = UiUtils.showToast(context, message)

    /** The settings screen frame without top-bar actions: [UiUtils.SettingsScaffold]. */
    @Composable
    fun SettingsScaffold(onBack: () -> Unit, title: String, content: @Composable (PaddingValues) -> Unit) {
        UiUtils.SettingsScaffold(onBack, title, content = content)
    }
}
