package com.melsanor.apputils.appcompat.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A fragment property kept in [memoryBundle] and saved with the fragment's state; until it is set
 * (or restored) it reads as [defaultValue].
 */
abstract class SavedStateProperty<T>(private val defaultValue: () -> T) : ReadWriteProperty<Fragment, T> {
    val memoryBundle = Bundle()
    private var registered = false

    abstract fun readValue(state: Bundle, key: String): T

    abstract fun writeValue(state: Bundle, key: String, value: T)

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        register(thisRef, property)
        return if (memoryBundle.containsKey(property.name)) {
            readValue(memoryBundle, property.name)
        } else {
            defaultValue()
        }
    }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        register(thisRef, property)
        writeValue(memoryBundle, property.name, value)
    }

    // On first use the value saved by the previous instance is taken back, and the bundle is
    // handed to the fragment's saved state from then on.
    private fun register(fragment: Fragment, property: KProperty<*>) {
        if (registered) return
        registered = true
        val key = "SavedStateProperty:" + property.name
        val registry = fragment.savedStateRegistry
        registry.consumeRestoredStateForKey(key)?.let { memoryBundle.putAll(it) }
        registry.registerSavedStateProvider(key) { memoryBundle }
    }
}
