package com.quaranix.postit.feature.widget.common

import android.appwidget.AppWidgetManager
import android.os.Bundle
import android.os.Parcelable
import com.quaranix.postit.common.ui.BaseFragment
import dialogs.BackgroundDialogContract
import fragments.FragmentContractListener
import app.content.ErrorReporter

/**
 * Base for widget configuration screens; the widget ID is read from the hosting activity's intent
 * extras, never stored.
 */
abstract class BaseWidgetConfigFragment<P : Parcelable> : BaseFragment(null, 0) {

    /**
     * When the background dialog returns, the chosen background and config are saved for this
     * widget; when it is dismissed, the activity finishes without saving.
     */
    val widgetBackgroundState = BackgroundDialogContract(
        FragmentContractListener(
            "dialog:widgetBackground",
            fragmentManager = ::getParentFragmentManager,
            onResult = { background: WidgetBackground, config: P ->
                check(getWidgetId() != AppWidgetManager.INVALID_APPWIDGET_ID)
                saveWidgetConfig(getWidgetId(), background, config)
            }
        )
    ) { requireActivity().finish() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing ID is reported and the activity finishes, but onCreate still returns normally.
        if (getWidgetId() == AppWidgetManager.INVALID_APPWIDGET_ID) {
            ErrorReporter.report(IllegalArgumentException("No widget ID passed"))
            requireActivity().finish()
        }
    }

    abstract fun saveWidgetConfig(widgetId: Int, background: WidgetBackground, config: P)

    fun getWidgetId(): Int {
        // A missing intent, missing extras or a missing key all yield INVALID_APPWIDGET_ID.
        return requireActivity().intent?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            ?: AppWidgetManager.INVALID_APPWIDGET_ID
    }
}
