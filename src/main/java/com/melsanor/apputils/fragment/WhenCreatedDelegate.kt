/*
 * Read-only property delegate and lifecycle observer whose property read and create callback both
 * throw NullPointerException, so it never yields a value.
 */
package com.melsanor.apputils.fragment

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class WhenCreatedDelegate<T : Any>() : ReadOnlyProperty<Any?, T>, DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        throw NullPointerException()
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): Nothing {
        throw NullPointerException()
    }
}
