/*
 * Reacts to install-state updates from the AppUpdateManager that InAppUpdate registers it with,
 * showing a snackbar through its owner. Unknown, failed and cancelled installs get a message
 * without a restart action, shown for timeoutMillis, read by Snackbar as 10000 ms. A finished
 * download gets an indefinite snackbar with a restart action, and other states show nothing.
 */
package app.update

import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener

import com.quaranix.postit.R

import app.sync.ResultSupplier

class InstallStatusHandler(val owner: InAppUpdate) : InstallStateUpdatedListener {
    override fun onStateUpdate(state: InstallState) = handleInstallStatus(state)

    fun handleInstallStatus(status: InstallState) {
        val context = owner.activity
        val installStatus = status.installStatus()

        when (installStatus) {
            InstallStatus.UNKNOWN,
            InstallStatus.FAILED,
            InstallStatus.CANCELED -> {
                val message = context.resources.getString(R.string.update_has_been_terminated)
                owner.showSnackbar(message, owner.timeoutMillis.toInt(), false)
            }

            InstallStatus.DOWNLOADED -> {
                val message = context.resources.getString(R.string.update_has_been_downloaded)
                owner.showSnackbar(message, action = ResultSupplier(8, owner) as () -> Unit)
            }
        }
    }
}
