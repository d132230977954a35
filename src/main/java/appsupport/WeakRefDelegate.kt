/*
 * A property delegate that holds its value only weakly. Reads return null after null is assigned,
 * or once the referent has been collected.
 */
package appsupport

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class WeakRefDelegate : ReadWriteProperty<Any?, Any?> {
    var value: WeakReference<Any?>? = null

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
        this.value = value?.let { WeakReference(value) }
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): Any? = value?.get()
}
