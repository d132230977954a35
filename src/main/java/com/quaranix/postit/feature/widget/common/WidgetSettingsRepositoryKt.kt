@file:JvmName("WidgetSettingsRepositoryKt")

package com.quaranix.postit.feature.widget.common

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import threading.DispatcherHolder

/**
 * Fire-and-forget: the update runs in GlobalScope, so the caller gets no result or failure and the
 * update outlives the caller.
 */
fun WidgetSettingsRepository.updateNoAwait(updater: (WidgetSettings) -> WidgetSettings) {
    GlobalScope.launch(DispatcherHolder.default) { update(updater) }
}
