package app.update

import android.app.Activity
import android.content.Context
import android.view.View

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.install.model.InstallStatus
import com.quaranix.postit.R

class InAppUpdate (
    val manager: AppUpdateManager,
    contextActivity: Context
) {

    /**
     * Updated from outside this class; starts at 0 before any status arrives.
     */
    var updateStatus = 0

    val updateInfo = manager.getAppUpdateInfo()
    /**
     * The context must be a ComponentActivity, otherwise construction throws
     * ClassCastException.
     */
    val activity = contextActivity as ComponentActivity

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
        ActivityResultContracts.StartIntentSenderForResult(), ActivityResultCallback { pendingStatus = it.resultCode }
    )

    val installListener = InstallStatusHandler(this).also { manager.registerListener(it) }

    fun registerListener() = manager.registerListener(installListener)

    fun unregisterListener() = manager.unregisterListener(installListener)

    /**
     * An update downloaded while the app was in the background is offered again on return.
     */
    fun resume() {
        manager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.installStatus() == InstallStatus.DOWNLOADED) {
                showSnackbar(activity.resources.getString(R.string.update_has_been_downloaded), action = { manager.completeUpdate() })
            }
        }
    }

    /**
     * The start-up check's answer: an available update is offered, immediate for priority 4 or 5
     * and flexible otherwise, when that type is allowed; one downloaded meanwhile is offered for a
     * restart. Nothing is offered once the user has cancelled an update flow (its result code 0);
     * the type offered is kept in updateStatus.
     */
    fun onUpdateInfo(manager: AppUpdateManager, info: AppUpdateInfo) {
        if (pendingStatus == Activity.RESULT_CANCELED) return
        when {
            info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE -> {
                val type = if (info.updatePriority() in 4..5) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE
                updateStatus = type
                if (info.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(type))) {
                    manager.startUpdateFlowForResult(info, resultLauncher, AppUpdateOptions.newBuilder(type).setAllowAssetPackDeletion(true).build())
                }
            }
            info.installStatus() == InstallStatus.DOWNLOADED ->
                showSnackbar(activity.resources.getString(R.string.update_has_been_downloaded), action = { manager.completeUpdate() })
        }
    }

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
            val actionClickListener = View.OnClickListener { action() }
            snackbar.setAction(actionText, actionClickListener)
        }

        val actionTextColor = ContextCompat.getColor(snackbar.context, R.color.snack_bear_update_button_color)
        snackbar.setActionTextColor(actionTextColor)
        snackbar.show()
    }
}
