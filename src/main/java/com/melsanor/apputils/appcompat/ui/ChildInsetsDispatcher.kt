package com.melsanor.apputils.appcompat.ui

import android.view.View
import android.view.ViewGroup
import g3.q1_2
import g3.u0_2
import g3.v_2

/**
 * Passes the insets on to every child of a view group and returns them with the system window insets consumed.
 */
internal object ChildInsetsDispatcher : v_2 {
    override fun F(host: View, insets: q1_2): q1_2 {
        val viewGroup = host as? ViewGroup
        if (viewGroup != null) {
            val length = viewGroup.childCount
            for (i in 0 until length) {
                val child = viewGroup.getChildAt(i)
                // Each child receives the same, unconsumed insets, so siblings do not affect each
                // other.
                u0_2.b(child, insets)
            }
        }
        // Returns consumed insets so the framework does not dispatch them to the children again.
        return insets.a.c()
    }
}
