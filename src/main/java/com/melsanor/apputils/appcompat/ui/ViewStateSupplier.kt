package com.melsanor.apputils.appcompat.ui

import android.view.View

/**
 * Supplies the current drawable state of [view] (the state that extra drawables of the view follow).
 */
class ViewStateSupplier(private val view: View, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = view.drawableState
}
