/*
 * Builds the OCR approval dialog fragment and decodes its result from a bundle, both through a
 * shared factory keyed to OcrApprovalFragment.
 */
package ocr.screens

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.analytics.SharingAnalytics
import app.ui2.OcrConfirmDialogFactory
import app.fragment.FragmentFactory
import app.navigation.BoardDialogArguments as OcrApprovalRequest
import app.navigation.OcrApprovalResult
import app.util.fragmentFactory
import com.quaranix.postit.feature.ocr.OcrApprovalFragment
import com.quaranix.postit.persistence.settings.SettingsRepository

class OcrApprovalScreen(
  settingsRepository: SettingsRepository,
  analytics: SharingAnalytics
) :
  FragmentFactory<OcrApprovalRequest, OcrApprovalResult> {
  private val fragmentScreen = fragmentFactory<OcrApprovalRequest, OcrApprovalResult>(OcrApprovalFragment::class.java)
  /**
   * Built with the settings repository and analytics; the fragment builds its dialog with it.
   */
  val ocrApprovalActions = OcrConfirmDialogFactory(settingsRepository, 2, analytics)
  /**
   * The shared factory returns a plain Fragment, so this cast throws ClassCastException if what it
   * builds is not a DialogFragment.
   */
  override fun createFragment(input: OcrApprovalRequest): DialogFragment = fragmentScreen.createFragment(input) as DialogFragment
  /**
   * Decoding the result is left entirely to the shared factory, which produces the
   * OcrApprovalResult.
   */
  override fun parseResult(bundle: Bundle): OcrApprovalResult = fragmentScreen.parseResult(bundle)
}
