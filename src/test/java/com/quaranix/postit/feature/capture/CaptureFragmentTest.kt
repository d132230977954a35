package com.quaranix.postit.feature.capture

import android.Manifest
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.view.View
import app.di.AppComponent
import app.navigation.Capture
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.idleUntil
import com.quaranix.postit.startedApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCameraCharacteristics

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureFragmentTest {
    /** J6: the capture shortcut opens the camera; with the demo picture, the shutter hands a saved capture to the preview. */
    @Test
    fun shutterHandsTheDemoPictureToThePreview() {
        val app = startedApp()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)

        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent("com.quaranix.postit.intent.action.CAPTURE").setClass(app, MainActivity::class.java)).setup().get()
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val capture = Robolectric.buildActivity(CaptureActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val fragment = capture.supportFragmentManager.fragments.single() as CaptureFragment
        assertEquals(View.GONE, fragment.binding.cameraError.visibility)

        fragment.binding.actionDemo.performClick()
        idleUntil { fragment.childFragmentManager.findFragmentByTag("dialog:demo") != null }
        val dialog = fragment.childFragmentManager.findFragmentByTag("dialog:demo") as DemoDialogFragment
        dialog.binding.actionTry.performClick()
        idleUntil { fragment.binding.cameraView.preview?.demoBitmap != null }

        fragment.binding.actionCapture.performClick()
        idleUntil { shadowOf(capture).peekNextStartedActivity() != null }
        val preview = shadowOf(capture).nextStartedActivity
        assertEquals("com.quaranix.postit.feature.capturepreview.CapturePreviewActivity", preview.component!!.className)
        @Suppress("DEPRECATION")
        val handedOn = preview.getParcelableExtra<Capture>("arguments")!!
        val images = ((app as PostItApplication).generatedComponent() as AppComponent).imageRepositoryProvider.get()
        assertTrue(runBlocking { images.exists(handedOn.captureUuid) })
    }
}
