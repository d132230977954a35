/*
 * Handles a toolbar navigation click: action 0 walks back through the hosting activity, and any
 * other action collapses the toolbar's expanded action view.
 */
package com.melsanor.apputils.appcompat.ui

import android.view.View
import androidx.appcompat.widget.Toolbar
import activityutils.findActivity
import fragmentutils.popBackStackIfPossible
import androidx.appcompat.app.AppCompatActivity

internal class UpNavigationClickListener(
    private val toolbar: Toolbar,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val activity = toolbar.context.findActivity<AppCompatActivity>()
                if (activity != null) {
                    // The fragment back stack goes first, then up navigation; the activity
                    // finishes with its transition only when both return false.
                    if (!activity.supportFragmentManager.popBackStackIfPossible()) {
                        if (!activity.onSupportNavigateUp()) {
                            activity.supportFinishAfterTransition()
                        }
                    }
                }
            }
            else -> toolbar.collapseActionView()
        }
    }
}
