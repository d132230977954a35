package com.melsanor.apputils.appcompat.ui

import android.graphics.drawable.Drawable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A drawable's property that, on a change of value, runs [onChange] and redraws the drawable.
 */
class InvalidatingProperty<T>(private var value: T, private val onChange: () -> Unit) : ReadWriteProperty<Drawable, T> {
    override fun getValue(thisRef: Drawable, property: KProperty<*>): T = value

    override fun setValue(thisRef: Drawable, property: KProperty<*>, value: T) {
        if (this.value == value) return
        this.value = value
        onChange()
        thisRef.invalidateSelf()
    }
}
