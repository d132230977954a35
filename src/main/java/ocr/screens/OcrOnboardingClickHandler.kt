/*
 * Handles taps on the OCR onboarding buttons and closes the screen in both branches. Action 0
 * saves automatic OCR as enabled and queues recognition for the fragment's input capture, if there
 * is one. It then sets the hosting activity's result to OK and logs the Enabled choice. Any other
 * action only logs NotNow before closing.
 */
package ocr.screens

import android.app.Activity
import android.view.View
import android.widget.Button
import app.analytics.AnalyticsTracker
import app.analytics.OcrOnboardingChoice
import app.content.ParcelableUpdateResult
import app.util.fragmentInput
import com.quaranix.postit.feature.ocr.OcrOnboardingFragment
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.updateNoAwait
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import navigation.navigateBack

/** Click handler of the onboarding buttons: action 0 enables automatic OCR, any other means "not now". */
class OcrOnboardingClickHandler(
  button: Button,
  private val fragment: OcrOnboardingFragment,
  private val action: Int
) : Function1<View, @ParameterName(name = "it") Unit> {
  override fun invoke(view: View) {
    when (action) {
      0 -> {
        // Read before navigateBack() so the result can still be set on the hosting activity.
        val activity = fragment.activity
        // The shared kind-0 function is cast to a Settings transform so the repository can apply
        // it.
        fragment.settingsRepository.updateNoAwait(
          LanvaLiaFunction.enableAutomaticOcr as (Settings) -> Settings
        )
        // The fragment input may be null. In that case nothing is queued, but the setting still
        // changes.
        val parcelCapture = fragmentInput(fragment) as ParcelableUpdateResult?
        if (parcelCapture != null) {
          val noteTextRecognizer = fragment.ocrService
          // Recognition runs on Dispatchers.Default in the scope the recognizer holds, not in one
          // owned by this fragment.
          noteTextRecognizer.applicationScope.launch(Dispatchers.Default) {
            noteTextRecognizer.enqueueRecognitionWork(parcelCapture)
          }
        }
        activity?.setResult(Activity.RESULT_OK)
        (fragment.analytics as AnalyticsTracker).trackOcrOnboardingShown(OcrOnboardingChoice.Enabled)
        fragment.navigateBack()
      }

      else -> {
        (fragment.analytics as AnalyticsTracker).trackOcrOnboardingShown(OcrOnboardingChoice.NotNow)
        fragment.navigateBack()
      }
    }
  }
}
