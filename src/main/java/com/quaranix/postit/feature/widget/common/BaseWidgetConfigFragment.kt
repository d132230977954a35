/*
 * Base for widget configuration screens. A subclass calls setSelectedItemId with the content the
 * user picked, and this shows a background dialog through widgetBackgroundState. The dialog's
 * result is a pair of the background and that content. That pair goes to saveWidgetConfig together
 * with the widget ID read from the activity intent. A missing widget ID is reported in onCreate
 * and finishes the activity.
 */
package com.quaranix.postit.feature.widget.common

import android.appwidget.AppWidgetManager
import android.os.Bundle
import android.os.Parcelable
import com.quaranix.postit.common.ui.BaseFragment
import dialogs.BackgroundDialogContract
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import app.content.ErrorReporter
import app.util2.show

abstract class BaseWidgetConfigFragment<P : Parcelable> : BaseFragment(null, 0) {

    val widgetBackgroundState = FragmentContractListener(
        this,
        "dialog:widgetBackground",
        { BackgroundDialogContract(requireContext()) },
        "dialog:widgetBackground",
        ::getParentFragmentManager,
    ) { result ->
        @Suppress("UNCHECKED_CAST")
        val choice = result as Pair<WidgetBackground, P>? ?: return@FragmentContractListener requireActivity().finish()
        val (background, config) = choice
        check(getWidgetId() != AppWidgetManager.INVALID_APPWIDGET_ID)
        saveWidgetConfig(getWidgetId(), background, config)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getWidgetId() == AppWidgetManager.INVALID_APPWIDGET_ID) {
            ErrorReporter.report(IllegalArgumentException("No widget ID passed"))
            requireActivity().finish()
        }
    }

    /** The widget's content is picked: its background is asked next. */
    fun setSelectedItemId(config: P) {
        widgetBackgroundState.show(config)
    }

    abstract fun saveWidgetConfig(widgetId: Int, background: WidgetBackground, config: P)

    fun getWidgetId(): Int {
        // Falls back to INVALID_APPWIDGET_ID when the intent or its extras are absent, so callers
        // only need to compare against that one value.
        return requireActivity().intent?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            ?: AppWidgetManager.INVALID_APPWIDGET_ID
    }
}
