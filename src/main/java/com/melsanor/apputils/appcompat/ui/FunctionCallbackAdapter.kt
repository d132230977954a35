package com.melsanor.apputils.appcompat.ui

import android.view.MenuItem
import androidx.datastore.core.CorruptionException
import app.sync2.b_2
import app.ui3.p2_2

internal class FunctionCallbackAdapter(
    private val callback: (Any?) -> Any?
) : p2_2, b_2 {
    /**
     * The callback must return a Boolean for menu clicks, or the cast throws.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val result = callback(item)
        return result as Boolean
    }

    /**
     * The same callback serves both interfaces, so it must handle a MenuItem and a
     * CorruptionException.
     */
    override fun b(ex: CorruptionException): Any? {
        return callback(ex)
    }
}
