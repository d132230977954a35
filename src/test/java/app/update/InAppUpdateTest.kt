/*
 * Drives InAppUpdate with Play Core's FakeAppUpdateManager on a Robolectric activity and checks
 * the snackbars it shows and the update flows it starts. A flexible download is simulated step by
 * step, the main looper is idled so the posted UI work runs, and the snackbar's text and action
 * views are then found by Material's ids in the window's view tree. Other tests pass update info
 * straight to onUpdateInfo to see which flow it opens for a given priority or pending status.
 */
package app.update

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.google.android.material.R as MaterialR
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.quaranix.postit.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InAppUpdateTest {
    /**
     * The app theme is set before any snackbar is shown in this activity.
     */
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).create().get()
        .apply { setTheme(R.style.Theme_PostIt) }
    private val manager = FakeAppUpdateManager(activity)
    private val update = InAppUpdate(manager, activity)

    private fun downloadUpdate() {
        // Offers an update with version code 2; the fake reports it through appUpdateInfo.
        manager.setUpdateAvailable(2)
        // Starts a flexible flow with the launcher that InAppUpdate registered, so the flow's
        // result reaches it.
        manager.startUpdateFlowForResult(
            manager.appUpdateInfo.result, update.resultLauncher, AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE)
        )
        // The user accepting and the download starting bring the fake to the downloading stage;
        // each test then completes the download or fails it.
        manager.userAcceptsUpdate()
        manager.downloadStarts()
    }

    private fun snackbarView(id: Int) =
        activity.window.decorView.rootView.findViewById<TextView>(id)

    @Test
    fun downloadedUpdateOffersRestartThatCompletesTheInstall() {
        downloadUpdate()
        manager.downloadCompletes()
        // Runs the work that the install listener posted to the main thread, including showing the
        // snackbar.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(activity.getString(R.string.update_has_been_downloaded), snackbarView(MaterialR.id.snackbar_text).text.toString())
        // Clicking the restart action completes the update, which the fake shows as its install
        // splash.
        snackbarView(MaterialR.id.snackbar_action).performClick()
        assertTrue(manager.isInstallSplashScreenVisible)
    }

    @Test
    fun updateDownloadedWhileAwayIsOfferedOnResume() {
        // With the listener removed, the completed download is not seen as it happens.
        update.unregisterListener()
        downloadUpdate()
        manager.downloadCompletes()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(snackbarView(MaterialR.id.snackbar_text))

        // On resume the downloaded update is found and the restart snackbar is shown.
        update.resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.update_has_been_downloaded), snackbarView(MaterialR.id.snackbar_text).text.toString())
    }

    @Test
    fun failedDownloadIsReportedWithoutRestart() {
        downloadUpdate()
        manager.downloadFails()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(activity.getString(R.string.update_has_been_terminated), snackbarView(MaterialR.id.snackbar_text).text.toString())
        // The action view is still in the layout with empty text when no action is set, so empty
        // text is mapped to null before the check.
        assertNull(snackbarView(MaterialR.id.snackbar_action).text.toString().ifEmpty { null })
    }

    /** The start-up check offers an available update: flexibly, or at once when its priority is 4 or more. */
    @Test
    fun startCheckOffersAnAvailableUpdateByItsPriority() {
        manager.setUpdateAvailable(2)
        // Priority is 0 by default, below 4, so the flexible flow's confirmation dialog opens.
        update.onUpdateInfo(manager, manager.appUpdateInfo.result)
        assertTrue(manager.isConfirmationDialogVisible)

        // Priority 5 is at least 4, so onUpdateInfo starts the immediate flow instead.
        val urgent = FakeAppUpdateManager(activity).apply { setUpdateAvailable(2); setUpdatePriority(5) }
        InAppUpdate(urgent, activity).onUpdateInfo(urgent, urgent.appUpdateInfo.result)
        assertTrue(urgent.isImmediateFlowVisible)
    }

    /** Once the user has cancelled an update flow (result code 0), the start-up check offers nothing. */
    @Test
    fun cancelledUpdateFlowIsNotOfferedAgain() {
        manager.setUpdateAvailable(2)
        // Activity.RESULT_CANCELED is 0, the cancelled result code.
        update.pendingStatus = Activity.RESULT_CANCELED
        update.onUpdateInfo(manager, manager.appUpdateInfo.result)
        assertFalse(manager.isConfirmationDialogVisible)
    }
}
