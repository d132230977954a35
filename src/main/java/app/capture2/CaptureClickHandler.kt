/*
 * Dispatches clicks on the capture screen, with the action fixed by the index given at
 * construction: index 0 starts a timed shutter capture, 1 asks for camera access or opens the
 * app's settings, 2 picks an image, 3 leaves the screen, and any other index toggles the torch.
 * Each branch reads or writes state held on the fragment, such as its capturing flag and view
 * binding, so the handler only works while that binding is available.
 */
package app.capture2

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.View
import app.shape.IntentUtils
import com.quaranix.postit.feature.capture.CaptureFragment
import kotlinx.coroutines.launch

class CaptureClickHandler(view: View, val fragment: CaptureFragment, val index: Int) :
    Function1<View, Unit> {
    override fun invoke(view: View) {
        when (index) {
            0 -> {
                // Ignores repeated taps while a capture is already running, so only one timer
                // coroutine is started.
                if (fragment.isCapturing) return
                val hint = fragment.binding.touchAndHoldHint
                if (hint.visibility == View.VISIBLE) {
                    // Fades the touch-and-hold hint out and removes it from layout only once the
                    // fade ends.
                    hint.animate().setStartDelay(0L).alpha(0F)
                        .withEndAction { hint.visibility = View.GONE }
                }
                // Set before the timer is launched so that a second click arriving straight after
                // hits the guard above.
                fragment.isCapturing = true
                // Uses the monotonic clock, which wall-clock changes do not affect, as the timer's
                // start reference.
                val startTime = SystemClock.elapsedRealtime()
                fragment.startedScope.launch {
                    ShutterTimerCoroutine(0, startTime, fragment).runTimer()
                }
            }

            1 -> {
                // Settings are opened only when access was denied and the system will no longer
                // show a rationale; in every other case the launcher asks again.
                if (
                    fragment.cameraPermissionDenied &&
                    !fragment.shouldShowRequestPermissionRationale("android.permission.CAMERA")
                ) {
                    // The permission can no longer be requested, so open the app's settings screen instead
                    val context = fragment.requireContext()
                    val packageContext = fragment.requireContext()
                    val settingsIntent = Intent()
                        .setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .setData(Uri.parse("package:" + packageContext.packageName))
                        .addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY or
                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        )
                    val intent = IntentUtils.prepare(settingsIntent)
                    try {
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        // No activity available to show the settings screen
                    }
                } else fragment.cameraPermissionLauncher.launch("android.permission.CAMERA")
            }

            2 -> {
                // Picking is blocked while the shutter is held down or a capture is in progress,
                // so the two flows never overlap.
                if (!fragment.binding.actionCapture.isPressed && !fragment.isCapturing) {
                    fragment.pickImageLauncher.launch("image/*")
                }

            }

            3  -> {
                val returnIntent = fragment.viewModel.returnIntent
                // Without a return intent this acts as a normal back press; with one, the cancel
                // is tracked, the caller's intent is started and this activity is finished.
                if (returnIntent == null) {
                    fragment.requireActivity().onBackPressed()
                } else {
                    fragment.sharedViewModel.trackCancel()
                    fragment.startActivity(returnIntent)
                    fragment.requireActivity().finish()
                }
            }
            else -> {
                // Uses the same guard as picking, so the torch cannot change during a capture.
                if (!fragment.binding.actionCapture.isPressed && !fragment.isCapturing) {
                    fragment.binding.actionTorch.toggle()
                }
            }
        }
    }
}
