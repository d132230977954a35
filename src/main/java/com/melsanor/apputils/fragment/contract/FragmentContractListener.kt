package com.melsanor.apputils.fragment.contract

import androidx.fragment.app.FragmentManager
import app.fragment.FragmentFactory
import app.fragment.FragmentHost

/**
 * A registered fragment contract: the fragment factory it shows, the request key and tag it
 * uses, and the fragment manager its result listener is on.
 */
interface FragmentContractListener : FragmentHost {
    @Suppress("UNCHECKED_CAST")
    override val fragmentFactory: FragmentFactory<Any?, *> get() = contract() as FragmentFactory<Any?, *>
    override val fragmentManager: FragmentManager get() = fragmentManagerOrCreate()
    override val tag: String get() = tagName()

    fun unregister()

    fun contract(): FragmentFactory<*, *>

    fun requestKeyName(): String

    fun tagName(): String

    fun fragmentManagerOrCreate(): FragmentManager
}
