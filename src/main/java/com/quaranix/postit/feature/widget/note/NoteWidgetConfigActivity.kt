/*
 * Reads the widget id that the launcher passes to the configuration screen and sends "notePicker"
 * fragment results to NoteWidgetConfigResultListener for that id. If the id is missing, onCreate
 * reports it and finishes before any listener is registered, so a result is only handled with a
 * real id.
 */
package com.quaranix.postit.feature.widget.note

import android.appwidget.AppWidgetManager
import android.os.Bundle
import app.capture2.ContentViewFactory
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import app.notewidget.NoteWidgetConfigResultListener
import app.notewidget.NoteWidgetDependencies
import com.google.android.material.transition.platform.MaterialSharedAxis
import app.content.ErrorReporter

@AndroidEntryPoint
class NoteWidgetConfigActivity : Hilt_NoteWidgetConfigActivity(ContentViewFactory(18)) {

    companion object {
        /**
         * Zero is the missing-id sentinel and equals AppWidgetManager.INVALID_APPWIDGET_ID, so no
         * real widget id collides with it.
         */
        const val NO_WIDGET_ID = 0
    }

    @Inject
    lateinit var notePickerHandler: NoteWidgetDependencies

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.exitTransition = MaterialSharedAxis(MaterialSharedAxis.X, true)
        window.reenterTransition = MaterialSharedAxis(MaterialSharedAxis.X, false)

        // A null intent, null extras or an absent key all fall back to NO_WIDGET_ID.
        val appWidgetId = intent?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, NO_WIDGET_ID) ?: NO_WIDGET_ID
        if (appWidgetId == NO_WIDGET_ID) {
            // No widget ID: report and finish the activity.
            ErrorReporter.report(IllegalArgumentException("No widget ID passed"))
            finish()
            return
        }

        // The listener is tied to this activity's lifecycle, so results arrive only while it is at
        // least started.
        supportFragmentManager.setFragmentResultListener(
            "notePicker",
            this,
            NoteWidgetConfigResultListener(this, appWidgetId)
        )
    }

}
