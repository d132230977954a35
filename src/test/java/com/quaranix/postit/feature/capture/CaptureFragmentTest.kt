package com.quaranix.postit.feature.capture

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import app.di.AppComponent
import app.navigation.Capture
import app.navigation.EmptyResult
import app.navigation.Import
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.idleUntil
import com.quaranix.postit.startedApp
import com.quaranix.postit.feature.capturepreview.CapturePreviewActivity
import com.quaranix.postit.feature.capturepreview.CapturePreviewFragment
import whatsnew.ClickHandler
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureFragmentTest {
    private val app = startedApp()

    private val cameras = shadowOf(app.getSystemService(CameraManager::class.java))
    private val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics().also {
        shadowOf(it).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
    }

    /** The camera screen as the capture shortcut opens it, with the camera permission granted. */
    private fun openCamera(granted: Boolean = true, camera: Boolean = true, flash: Boolean = true): ActivityController<CaptureActivity> {
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash)
        if (camera) cameras.addCamera("0", characteristics)
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent("com.quaranix.postit.intent.action.CAPTURE").setClass(app, MainActivity::class.java)).setup().get()
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(CaptureActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    }

    /** The capture shortcut opens the camera; with the demo picture, the shutter hands a saved capture to the preview. */
    @Test
    fun shutterHandsTheDemoPictureToThePreview() {
        val capture = openCamera().get()
        val fragment = capture.supportFragmentManager.fragments.single() as CaptureFragment
        assertEquals(View.GONE, fragment.binding.cameraError.visibility)
        // The screen's buttons lie apart, each to be tapped on its own.
        val buttons = with(fragment.binding) { listOf(actionBack, actionDemo, actionImport, torch, actionCapture) }
            .map { android.graphics.Rect().apply(it::getHitRect) }
        assertTrue(buttons.all { one -> buttons.count { android.graphics.Rect.intersects(one, it) } == 1 })
        // A preview frame darker than the settings allow shows the dark-image hint.
        fragment.binding.cameraView.videoSensibility.trySend(100_000)
        idleUntil { fragment.binding.hintDarkImage.visibility == View.VISIBLE }

        shootTheDemo(fragment)
        val preview = shadowOf(capture).nextStartedActivity
        assertEquals("com.quaranix.postit.feature.capturepreview.CapturePreviewActivity", preview.component!!.className)
        @Suppress("DEPRECATION")
        val handedOn = preview.getParcelableExtra<Capture>("arguments")!!
        val images = ((app as PostItApplication).generatedComponent() as AppComponent).imageRepositoryProvider.get()
        assertTrue(runBlocking { images.exists(handedOn.captureUuid) })
    }

    /** Shows the demo picture through the demo dialog and takes it; the capture preview is started. */
    private fun shootTheDemo(fragment: CaptureFragment) {
        fragment.binding.actionDemo.performClick()
        idleUntil { fragment.childFragmentManager.findFragmentByTag("dialog:demo") != null }
        val dialog = fragment.childFragmentManager.findFragmentByTag("dialog:demo") as DemoDialogFragment
        dialog.binding.actionTry.performClick()
        idleUntil { fragment.binding.cameraView.preview?.demoBitmap != null }

        // The shutter's default mode is touch and hold.
        fragment.binding.actionCapture.performLongClick()
        idleUntil { shadowOf(fragment.requireActivity()).peekNextStartedActivity() != null }
    }

    /** Retake: the preview of a shot goes back to the camera, which stays to shoot again. */
    @Test
    fun retakeGoesBackToTheCamera() {
        val capture = openCamera().get()
        val fragment = capture.supportFragmentManager.fragments.single() as CaptureFragment
        shootTheDemo(fragment)
        assertFalse(fragment.binding.actionCapture.isEnabled)
        val started = shadowOf(capture).nextStartedActivityForResult
        val preview = Robolectric.buildActivity(CapturePreviewActivity::class.java, started.intent).setup().get()
        val review = preview.supportFragmentManager.fragments.filterIsInstance<CapturePreviewFragment>().single()
        idleUntil { review.binding.actionRetake.isEnabled && ClickHandler.firstClick }
        review.binding.actionRetake.performClick()
        idleUntil { preview.isFinishing }

        capture.activityResultRegistry.dispatchResult(started.requestCode, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
        assertFalse(capture.isFinishing)
        assertTrue(fragment.binding.actionCapture.isEnabled)
    }

    /** Torch: the torch button turns the camera's flash on and off. */
    @Test
    fun torchTurnsTheFlashOnAndOff() {
        val fragment = openCamera().get().supportFragmentManager.fragments.single() as CaptureFragment
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, fragment.binding.torch.visibility)
        fragment.binding.torch.performClick()
        assertTrue(fragment.binding.cameraView.flashEnabled)
        assertEquals(View.VISIBLE, fragment.binding.torchOn.visibility)
        fragment.binding.torch.performClick()
        assertFalse(fragment.binding.cameraView.flashEnabled)
        assertEquals(View.VISIBLE, fragment.binding.torchOff.visibility)
    }

    /** A camera without a flash shows no torch. */
    @Test
    fun withoutAFlashTheTorchIsHidden() {
        val fragment = openCamera(flash = false).get().supportFragmentManager.fragments.single() as CaptureFragment
        idleUntil { fragment.binding.torch.visibility == View.GONE }
    }

    /** A camera another app holds: the screen says so, and the camera opens once the system reports it free. */
    @Test
    fun aCameraInUseOpensOnceFree() {
        val fragment = openCamera().get().supportFragmentManager.fragments.single() as CaptureFragment
        shadowOf(Looper.getMainLooper()).idle()
        // The shadow reports a camera's availability as it is taken away and given back.
        cameras.removeCamera("0")
        idleUntil { fragment.binding.cameraError.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.capture_noCameraAvailable), fragment.binding.cameraError.text.toString())
        cameras.addCamera("0", characteristics)
        idleUntil { fragment.binding.cameraError.visibility == View.GONE }
    }

    /** With capture hints on, shaking the camera past the motion tolerance shows the shake hint. */
    @Test
    fun shakingTheCameraShowsTheShakeHint() {
        val motion = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION)
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        sensors.addSensor(motion)
        val fragment = openCamera().get().supportFragmentManager.fragments.single() as CaptureFragment
        idleUntil { sensors.listeners.isNotEmpty() }
        assertEquals(View.GONE, fragment.binding.hintShake.visibility)
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(motion, floatArrayOf(3f, 0f, 0f)).build())
        idleUntil { fragment.binding.hintShake.visibility == View.VISIBLE }
    }

    /** With the touch-and-hold shutter (the camera options' default), a tap takes no picture but shows the hint. */
    @Test
    fun touchAndHoldShutterNeedsTheButtonHeld() {
        val fragment = openCamera().get().supportFragmentManager.fragments.single() as CaptureFragment
        val shutter = fragment.binding.actionCapture
        idleUntil { shutter.touchAndHold }
        shutter.performClick()
        assertEquals(View.VISIBLE, fragment.binding.touchAndHoldHint.visibility)
        assertFalse(fragment.isCapturing)
    }

    /** A device without a camera says so in place of the preview. */
    @Test
    fun withoutACameraTheScreenSaysSo() {
        val fragment = openCamera(camera = false).get().supportFragmentManager.fragments.single() as CaptureFragment
        idleUntil { fragment.binding.cameraError.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.capture_noCameraAvailable), fragment.binding.cameraError.text.toString())
    }

    /** From the camera: a picked image goes to the capture preview as an import; the preview's result is the camera's. */
    @Test
    fun importedImageGoesToThePreviewAndItsResultEndsTheCamera() {
        val controller = openCamera()
        val capture = controller.get()
        capture.findViewById<View>(R.id.action_import).performClick()
        val picker = shadowOf(capture).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // The picker covers the camera until it answers.
        controller.pause().stop()
        val image = Uri.parse("content://images/7")
        capture.activityResultRegistry.dispatchResult(picker.requestCode, Activity.RESULT_OK, Intent().setData(image))
        controller.start().resume()

        val preview = shadowOf(capture).nextStartedActivityForResult
        @Suppress("DEPRECATION")
        assertEquals(image, preview.intent.getParcelableExtra<Import>("arguments")!!.uri)
        capture.activityResultRegistry.dispatchResult(preview.requestCode, Activity.RESULT_OK, Intent().putExtra("result", EmptyResult.INSTANCE as android.os.Parcelable))
        assertTrue(capture.isFinishing)
        @Suppress("DEPRECATION")
        assertEquals(EmptyResult.INSTANCE, shadowOf(capture).resultIntent.getParcelableExtra<EmptyResult>("result"))
    }

    /** A refused camera shows why, with the ask button; once the system no longer asks, that button opens the app's settings. */
    @Test
    fun refusedCameraOffersTheAppSettings() {
        val capture = openCamera(granted = false).get()
        val request = shadowOf(capture).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        capture.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val fragment = capture.supportFragmentManager.fragments.single() as CaptureFragment
        assertEquals(View.VISIBLE, fragment.binding.cameraError.visibility)
        assertEquals(View.VISIBLE, fragment.binding.actionAskPermission.visibility)

        fragment.binding.actionAskPermission.performClick()
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(app).nextStartedActivity.action)
    }
}
