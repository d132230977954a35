/*
 * Routes toolbar menu clicks and datastore corruption exceptions into one untyped callback.
 */
package com.melsanor.apputils.appcompat.ui

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.datastore.core.CorruptionException

internal class FunctionCallbackAdapter(
    private val callback: (Any?) -> Any?
) : Toolbar.OnMenuItemClickListener, (CorruptionException) -> Any? {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val result = callback(item)
        // The callback must return a Boolean for menu clicks, or this cast throws.
        return result as Boolean
    }

    override fun invoke(ex: CorruptionException): Any? {
        return callback(ex)
    }
}
