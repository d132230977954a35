// Stand-in for the Samsung S Pen Remote SDK (com.samsung.android.sdk.penremote): the units of a connected S Pen and their event listeners.
package com.samsung.android.sdk.penremote

class SpenUnitManager {
    private val units = mapOf(SpenUnit.TYPE_BUTTON to SpenUnit(SpenUnit.TYPE_BUTTON), SpenUnit.TYPE_AIR_MOTION to SpenUnit(SpenUnit.TYPE_AIR_MOTION))
    private val listeners = HashMap<SpenUnit, SpenEventListener>()

    fun getUnit(type: Int): SpenUnit? = units[type]

    fun registerSpenEventListener(listener: SpenEventListener, unit: SpenUnit) {
        listeners[unit] = listener
    }

    fun unregisterSpenEventListener(unit: SpenUnit) {
        listeners.remove(unit)
    }
}

class SpenUnit(val type: Int) {
    companion object {
        const val TYPE_BUTTON = 0
        const val TYPE_AIR_MOTION = 1
    }
}

fun interface SpenEventListener {
    fun onEvent(event: SpenEvent)
}

/** One event of a unit: its time and its values (button: the action; air motion: delta x and y). */
class SpenEvent(val timeStamp: Long, private vararg val values: Float) {
    fun getValue(index: Int): Float = values[index]
}

class ButtonEvent(event: SpenEvent) {
    val action: Int = event.getValue(0).toInt()

    companion object {
        const val ACTION_DOWN = 0
        const val ACTION_UP = 1
    }
}

class AirMotionEvent(event: SpenEvent) {
    val deltaX: Float = event.getValue(0)
    val deltaY: Float = event.getValue(1)
}
