package app.sync2

import androidx.lifecycle.n0_2
import app.gesture.GestureDefaults
import app.gesture.GestureScope
import app.input.Item
import app.pointer.PointerLoop
import app.state.MutableValue
import app.ui.PressHandler
import app.ui.TapHandler
import app.work.tasks.Task
import kotlin.jvm.internal.Ref

// Stores the fetched count in the shared ref, emits the value and, if asked,
// reports the value together with its hash and the fetched count.
fun syncBlock(
    ref: Ref.IntRef,
    host: SyncHost,
    value: Any?,
    notify: Boolean
): suspend SyncScope.() -> Unit = {
    ref.element = host.store().fetch()
    emit(value)
    if (notify) {
        // The state reports the fetched count stored in the ref, which also carries that count for
        // later blocks; a null value reports a hash of 0.
        host.holder.updateState(BaseActivity(value, value?.hashCode() ?: 0, ref.element))
    }
}

// Runs the gesture loop on the receiver with a press handler and a tap handler.
fun pressGestureBlock(
    enabled: Boolean,
    task: Task,
    pressedState: MutableValue,
    interactionState: MutableValue,
    tapState: MutableValue
): suspend Item.() -> Unit = {
    val press = PressHandler(enabled, task, pressedState, interactionState, null)
    val tap = TapHandler(tapState, 0, enabled)
    val defaultPress = GestureDefaults.DEFAULT
    val scope = GestureScope(this)
    PointerLoop.loop(this, n0_2(scope, press, tap, null))
}
