/*
 * Reads and writes one saved-state value in a Bundle, choosing the Bundle call by an integer kind:
 * 0 nullable Parcelable, 1 nullable String, 2 Boolean, 3 non-null Parcelable, anything else a Set
 * of Parcelables kept as an ArrayList.
 */
package com.melsanor.apputils.appcompat.ui

import android.os.Bundle
import android.os.Parcelable

internal class BundleValueCodec<T>(private val kind: Int, defaultValue: () -> T) : SavedStateProperty<T>(defaultValue) {
    @Suppress("UNCHECKED_CAST")
    override fun readValue(state: Bundle, key: String): T = when (kind) {
        0 -> state.getParcelable<Parcelable>(key)
        1 -> state.getString(key)
        2 -> state.getBoolean(key)
        // Kind 3 and the set kind throw when the key is missing.
        3 -> state.getParcelable<Parcelable>(key)!!
        else -> state.getParcelableArrayList<Parcelable>(key)!!.toSet()
    } as T

    @Suppress("UNCHECKED_CAST")
    override fun writeValue(state: Bundle, key: String, value: T) {
        when (kind) {
            0 -> state.putParcelable(key, value as Parcelable?)
            1 -> state.putString(key, value as String?)
            2 -> state.putBoolean(key, value as Boolean)
            3 -> state.putParcelable(key, value as Parcelable)
            else -> state.putParcelableArrayList(key, ArrayList(value as Set<Parcelable>))
        }
    }
}
