/*
 * Maps an OCR error kind to a one-button alert dialog and reads the dialog's outcome back from a
 * bundle. The four error kinds each get their own title and message strings, all with the same OK
 * action. UNKNOWN, SHOW_ERROR and SUCCESS are rejected with IllegalArgumentException, so callers
 * must filter them out before asking for a fragment.
 */
package ocr.screens

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.ui2.ActionResult as ActionResultCompat
import app.common.AlertDialogConfig
import app.common.message
import app.common.positiveButton
import app.common.title
import app.content.OcrErrorType
import app.fragment.FragmentFactory
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.AlertDialogFragment

class OcrErrorDialogScreen : FragmentFactory<OcrErrorType, ActionResultCompat?> {
  override fun createFragment(input: OcrErrorType): Fragment {
    // The when is used as an expression with no else branch, so it must cover every OcrErrorType.
    // Adding an enum constant therefore fails to compile until it is handled here.
    return when (input) {
      OcrErrorType.NO_INTERNET -> {
        // Each config is filled in place by apply before it goes to the dialog. Only the string
        // resources differ between the branches.
        val config = AlertDialogConfig().apply {
          positiveButton(R.string.general_ok_action)
          title(R.string.ocr_noInternet_title)
          message(R.string.ocr_noInternet_text)
        }
        AlertDialogFragment.createFragment(config)
      }

      OcrErrorType.NETWORK_ERROR -> {
        val config = AlertDialogConfig().apply {
          positiveButton(R.string.general_ok_action)
          title(R.string.ocr_networkError_title)
          message(R.string.ocr_networkError_text)
        }
        AlertDialogFragment.createFragment(config)
      }

      OcrErrorType.SERVICE_ERROR -> {
        val config = AlertDialogConfig().apply {
          positiveButton(R.string.general_ok_action)
          title(R.string.ocr_serviceError_title)
          message(R.string.ocr_serviceError_text)
        }
        AlertDialogFragment.createFragment(config)
      }

      OcrErrorType.UNKNOWN_ERROR -> {
        val config = AlertDialogConfig().apply {
          positiveButton(R.string.general_ok_action)
          title(R.string.ocr_unknownError_title)
          message(R.string.ocr_unknownError_text)
        }
        AlertDialogFragment.createFragment(config)
      }

      // These kinds get no dialog; callers show it only for the errors above.
      OcrErrorType.UNKNOWN, OcrErrorType.SHOW_ERROR, OcrErrorType.SUCCESS -> throw IllegalArgumentException("No dialog for $input")
    }
  }

  /**
   * Delegates to the alert dialog's own parsing, whose result is nullable.
   */
  override fun parseResult(bundle: Bundle): ActionResultCompat? =
    AlertDialogFragment.parseResult(bundle)
}
