package app.ui2

import androidx.activity.ComponentActivity
import androidx.core.os.bundleOf
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * An activity property kept in its saved instance state under the property's name, so a
 * recreated activity reads back the value it had; Booleans start false, other types null.
 */
inline fun <reified T> bundleValue(): ReadWriteProperty<ComponentActivity, T> =
    BundleValue(if (T::class == Boolean::class) false as T else null as T)

class BundleValue<T>(private var value: T) : ReadWriteProperty<ComponentActivity, T> {
    private var registered = false

    // The saved value is read and the provider registered on first use, which must come after
    // the activity's onCreate has restored its state.
    private fun register(thisRef: ComponentActivity, key: String) {
        if (registered) return
        registered = true
        val registry = thisRef.savedStateRegistry
        registry.consumeRestoredStateForKey(key)?.let {
            @Suppress("UNCHECKED_CAST")
            value = it.get(key) as T
        }
        registry.registerSavedStateProvider(key) { bundleOf(key to value) }
    }

    override fun getValue(thisRef: ComponentActivity, property: KProperty<*>): T {
        register(thisRef, property.name)
        return value
    }

    override fun setValue(thisRef: ComponentActivity, property: KProperty<*>, value: T) {
        register(thisRef, property.name)
        this.value = value
    }
}
