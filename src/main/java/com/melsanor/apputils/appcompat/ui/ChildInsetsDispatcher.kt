package com.melsanor.apputils.appcompat.ui

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Passes the insets on to every child of a view group and returns them with the system window insets consumed.
 */
internal object ChildInsetsDispatcher : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(host: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val viewGroup = host as? ViewGroup
        if (viewGroup != null) {
            val length = viewGroup.childCount
            for (i in 0 until length) {
                val child = viewGroup.getChildAt(i)
                // Each child receives the same, unconsumed insets, so siblings do not affect each
                // other.
                ViewCompat.dispatchApplyWindowInsets(child, insets)
            }
        }
        // Returns consumed insets so the framework does not dispatch them to the children again.
        return insets.consumeSystemWindowInsets()
    }
}
