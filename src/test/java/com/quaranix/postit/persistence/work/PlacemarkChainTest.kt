/*
 * Drives the capture preview screen on a real photo to check that saving a capture enqueues the
 * location work chain. The photo is written into a temporary folder, and the preview activity is
 * opened on it with permission to read storage. Once the preview is ready, location permission is
 * granted and then the create button is clicked. After the activity finishes, the WorkManager
 * items tagged with each worker's class name show the chain. Getting the current location is
 * ENQUEUED, while creating the placemark, reverse geocoding and updating the placemark are BLOCKED
 * behind it.
 */
package com.quaranix.postit.persistence.work

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import androidx.work.WorkInfo
import app.di.AppComponent
import app.navigation.Import
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.capture.boardPhoto
import com.quaranix.postit.common.ui.contracts.CapturePreviewContract
import com.quaranix.postit.feature.capturepreview.CapturePreviewActivity
import com.quaranix.postit.feature.capturepreview.CapturePreviewFragment
import com.quaranix.postit.idleUntil
import com.quaranix.postit.startedApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import whatsnew.ClickHandler

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlacemarkChainTest {
    /**
     * Holds the board photo for this test and is deleted afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val app = startedApp()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent

    /**
     * A capture saved with location access (given in the system settings while the preview was up, so the
     * preview looked up no location itself) enqueues the chain: current location, then placemark and address, then the update.
     */
    @Test
    fun savedCaptureEnqueuesTheLocationChain() {
        // Lets the preview read the photo file given by its uri.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val intent = CapturePreviewContract().createIntent(app, Import(Uri.fromFile(boardPhoto(folder)), null))
        val controller = Robolectric.buildActivity(CapturePreviewActivity::class.java, intent).setup()
        val fragment = controller.get().supportFragmentManager.fragments.filterIsInstance<CapturePreviewFragment>().single()
        // The click happens only after the presenter holds a result, the create button is enabled
        // and ClickHandler.firstClick is true.
        idleUntil { fragment.presenter.resultHolder != null && fragment.binding.actionCreate.isEnabled && ClickHandler.firstClick }
        // Granted only now, so the preview looked up no location while it was starting.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        fragment.binding.actionCreate.performClick()
        idleUntil { controller.get().isFinishing }

        val workManager = component.workManagerProvider.get()
        // Workers are found by a tag equal to their class name. The list holds one state for each
        // matching work item.
        fun states(worker: Class<*>) = workManager.getWorkInfosByTag(worker.name).get().map { it.state }
        // Waits until work for the last worker of the chain exists.
        idleUntil { states(UpdatePlacemarkWorker::class.java).isNotEmpty() }
        assertEquals(listOf(WorkInfo.State.ENQUEUED), states(GetCurrentLocationWorker::class.java))
        // Each of the three later workers has exactly one work item, and each is BLOCKED.
        assertEquals(List(3) { listOf(WorkInfo.State.BLOCKED) }, listOf(CreatePlacemarkWorker::class.java, ReverseGeocoderWorker::class.java, UpdatePlacemarkWorker::class.java).map { states(it) })
        // the system grants only what the app declares
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        // Destroys the activity so it does not outlive the test.
        controller.destroy()
    }
}
