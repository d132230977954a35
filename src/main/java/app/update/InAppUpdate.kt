package app.update

import android.content.Context

import androidx.core.content.ContextCompat

import app.appupdate.ServiceHandle
import app.base.BaseComponentActivity
import app.contracts.AppUpdateResult
import app.miro.export.ActionHolder
import app.noteeditor.ResultCallback

import com.google.android.material.snackbar.Snackbar
import com.quaranix.postit.R

class InAppUpdate (
    val manager: ServiceHandle,
    contextActivity: Context
) {

    /**
     * Updated from outside this class; starts at 0 before any status arrives.
     */
    var updateStatus = 0

    val updateInfo = manager.getAppUpdateInfo()
    /**
     * The context must be a BaseComponentActivity, otherwise construction throws
     * ClassCastException.
     */
    val activity = contextActivity as BaseComponentActivity

    val timeoutMillis = 10_000L
    /**
     * -1 marks that no status is pending yet.
     */
    var pendingStatus = -1
    /**
     * Registration must happen while the activity is being created, so this runs during
     * construction.
     */
    val resultLauncher = activity.registerForActivityResult(
        AppUpdateResult(7), ResultCallback(7, this)
    )

    val installListener = InstallStatusHandler(this)

    fun showSnackbar(
        text: String,
        duration: Int = Snackbar.LENGTH_INDEFINITE,
        showRestart: Boolean = true,
        action: () -> Unit = { }
    ) {
        // Anchored to the root view, so the snackbar appears whatever screen is showing.
        val snackbar = Snackbar.make(
            activity.window.decorView.rootView,
            text,
            duration
        )

        // Without the restart flag the action argument is never used.
        if (showRestart) {
            val actionText = activity.resources.getString(R.string.restart)
            val actionClickListener = ActionHolder(1, action)
            snackbar.setAction(actionText, actionClickListener)
        }

        val actionTextColor = ContextCompat.getColor(snackbar.context, R.color.snack_bear_update_button_color)
        snackbar.setActionTextColor(actionTextColor)
        snackbar.show()
    }
}
