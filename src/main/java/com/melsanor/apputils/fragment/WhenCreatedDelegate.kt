package com.melsanor.apputils.fragment

import androidx.lifecycle.f_2
import androidx.lifecycle.z_2
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Every access throws, so this delegate must not be read or observed as is.
 */
class WhenCreatedDelegate<T : Any>() : ReadOnlyProperty<Any?, T>, f_2 {
    override fun onCreate(owner: z_2) {
        throw NullPointerException()
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): Nothing {
        throw NullPointerException()
    }
}
