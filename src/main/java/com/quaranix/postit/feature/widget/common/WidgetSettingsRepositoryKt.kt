/*
 * updateNoAwait starts update on GlobalScope with the Default dispatcher and returns at once. The
 * caller neither waits for the new settings nor sees any failure.
 */
@file:JvmName("WidgetSettingsRepositoryKt")

package com.quaranix.postit.feature.widget.common

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

fun WidgetSettingsRepository.updateNoAwait(updater: (WidgetSettings) -> WidgetSettings) {
    GlobalScope.launch(Dispatchers.Default) { update(updater) }
}

/** Drops the widget's settings, fire-and-forget like [updateNoAwait]. */
fun WidgetSettingsRepository.delete(widgetId: Int) = updateNoAwait { it.withoutSettings(widgetId) }
