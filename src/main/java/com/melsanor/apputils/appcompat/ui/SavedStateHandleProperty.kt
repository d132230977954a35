package com.melsanor.apputils.appcompat.ui

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A view model property kept in this SavedStateHandle under the property's name, so it outlives
 * the process; until it is set it reads as [defaultValue].
 */
fun <T> SavedStateHandle.savedStateProperty(defaultValue: () -> T): ReadWriteProperty<Any?, T> =
    object : ReadWriteProperty<Any?, T> {
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any?, property: KProperty<*>): T =
            if (contains(property.name)) get<Any?>(property.name) as T else defaultValue()

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            set(property.name, value)
        }
    }
