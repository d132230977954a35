package com.melsanor.apputils.fragment.contract

import androidx.fragment.app.FragmentManager
import app.fragment.FragmentFactory

/**
 * A registered fragment contract: the fragment factory it shows, the request key and tag it
 * uses, and the fragment manager its result listener is on.
 */
interface FragmentContractListener {
    fun unregister()

    fun contract(): FragmentFactory<*, *>

    fun requestKeyName(): String

    fun tagName(): String

    fun fragmentManagerOrCreate(): FragmentManager
}
