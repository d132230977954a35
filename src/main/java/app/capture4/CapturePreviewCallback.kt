/*
 * Routes one result or event from the capture preview screen to the fragment or its presenter. The
 * value of kind fixes both the expected argument type and the reaction.
 */
package app.capture4

import androidx.activity.OnBackPressedCallback
import android.Manifest
import app.shape.MathUtils
import graphics.hasLocationPermission
import app.navigation.EmptyResult
import app.ui2.ActionResult
import app.ui2.DialogEvent
import app.ui2.DialogResultCode
import com.quaranix.postit.R
import com.quaranix.postit.feature.capturepreview.CapturePreviewActivity
import com.quaranix.postit.feature.capturepreview.CapturePreviewFragment

/** One-argument callbacks of [CapturePreviewFragment], selected by [kind]. */
class CapturePreviewCallback(
  private val fragment: CapturePreviewFragment,
  private val kind: Int,
) : Function1<Any?, Unit> {

  override fun invoke(any: Any?) = when(kind) {
    0 -> {
      // The Boolean cast only checks the argument type. Permission is read again from the context,
      // so the presenter is told only when access is actually held.
      any as Boolean
      val context = fragment.requireContext()
      if (context.hasLocationPermission()) {
        fragment.presenter.onPermissionsGranted()
      }
      Unit
    }
    1 -> {
      any as Boolean
      val context = fragment.requireContext()
      // Without read access to storage, the import is requested again.
      if (MathUtils.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE")) {
        val presenter = fragment.presenter
        // Only while nothing was detected yet
        if (presenter.resultHolder == null) {
          presenter.detect()
        }
      } else
        fragment.requestImportCapture()
      Unit
    }
    2 -> {
      any as ActionResult
      // Any dialog answer leads to the fine location permission request.
      fragment.locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
      Unit
    }
    3 -> {
      if ((any as ActionResult).action == DialogResultCode.POSITIVE) {
        // Confirming delivers an empty result and closes the activity with a fade.
        CapturePreviewActivity.deliverResult(fragment, EmptyResult.INSTANCE)
        fragment.activity?.finish()
        fragment.activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
      }
      Unit
    }
    4 -> {
      // A negative answer starts a capture instead.
      if ((any as ActionResult).action == DialogResultCode.NEGATIVE) {
        fragment.onCaptureClicked()
      }
      Unit
    }
    5 -> {
      // Cancelling this dialog asks for the import again.
      if ((any as DialogEvent) == DialogEvent.Canceled) {
        fragment.requestImportCapture()
      }
      Unit
    }

    else /* 6 */ -> {
      any as OnBackPressedCallback
      // If there are other fragments to pop in the stack do that, but otherwise
      // do a capture click.
      if (!fragment.childFragmentManager.popBackStackImmediate()) {
        fragment.onCaptureClicked()
      }
      Unit
    }
  }
}
