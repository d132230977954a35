package app.notewidget

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import app.navigation.CloseAction
import app.navigation.NotePicked
import app.navigation.Skipped
import com.quaranix.postit.feature.widget.note.NoteWidgetConfigActivity

/**
 * Handler for the result from the note picker for this activity.
 */
class NoteWidgetConfigResultListener(
    private val activity: NoteWidgetConfigActivity,
    private val widgetId: Int,
) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        // The picker stores its result under this fixed key, so the key must match the one the
        // picker writes.
        val action = bundle.getParcelable<CloseAction>("com.melsanor.apputils.android.fragment.contract:result")

        val resultCode = when (action) {
            Skipped -> RESULT_CANCELED
            is NotePicked -> {
                activity.notePickerHandler.widgetPicked(widgetId, action.uuid)
                RESULT_OK
            }
            // A bundle without a Skipped or NotePicked under the key throws here, before any result is set
            // or the activity finishes.
            else -> throw NoWhenBranchMatchedException()
        }

        // The widget id goes back with both results, including a cancel, and the host uses it to
        // tell which widget was being configured.
        activity.setResult(resultCode, Intent().putExtra(EXTRA_APPWIDGET_ID, widgetId))
        activity.finish()
    }
}
