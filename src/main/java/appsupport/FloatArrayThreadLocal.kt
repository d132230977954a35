/*
 * Gives each thread its own three-element float array, created on that thread's first read. It
 * also serves as a property delegate, so reads and writes go to the calling thread's value.
 */
package appsupport

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class FloatArrayThreadLocal : ThreadLocal<FloatArray?>(), ReadWriteProperty<Any?, FloatArray?> {
    val enabled: (() -> FloatArray)? = { FloatArray(3) }

    public override fun initialValue(): FloatArray? = if (enabled != null) FloatArray(3) else null
    override fun getValue(thisRef: Any?, property: KProperty<*>): FloatArray? = get()
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: FloatArray?) = set(value)
}
