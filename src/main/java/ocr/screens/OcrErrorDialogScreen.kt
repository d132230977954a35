package ocr.screens

import android.os.Bundle
import app.common.ActionResultCompat
import app.common.AlertDialogConfig
import app.content.OcrErrorType
import app.fragment.FragmentFactory
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.AlertDialogFragment

class OcrErrorDialogScreen : FragmentFactory<OcrErrorType, ActionResultCompat?> {
  /**
   * Each error kind maps to its own title and message with a single OK button.
   */
  override fun createFragment(input: OcrErrorType): AlertDialogFragment? {
    return when (input) {
      OcrErrorType.NO_INTERNET -> {
        val config = AlertDialogConfig().apply {
          positiveButton(R.string.general_ok_action)
          title(R.string.ocr_noInternet_title)
          message(R.string.ocr_noInternet_text)
        }
        AlertDialogFragment.fragmentScreen.createFragment(config)
      }

      OcrErrorType.NETWORK_ERROR -> {
        val config = AlertDialogConfig().apply {
          positiveButton(R.string.general_ok_action)
          title(R.string.ocr_networkError_title)
          message(R.string.ocr_networkError_text)
        }
        AlertDialogFragment.fragmentScreen.createFragment(config)
      }

      OcrErrorType.SERVICE_ERROR -> {
        val config = AlertDialogConfig().apply {
          positiveButton(R.string.general_ok_action)
          title(R.string.ocr_serviceError_title)
          message(R.string.ocr_serviceError_text)
        }
        AlertDialogFragment.fragmentScreen.createFragment(config)
      }

      OcrErrorType.UNKNOWN_ERROR -> {
        val config = AlertDialogConfig().apply {
          positiveButton(R.string.general_ok_action)
          title(R.string.ocr_unknownError_title)
          message(R.string.ocr_unknownError_text)
        }
        AlertDialogFragment.fragmentScreen.createFragment(config)
      }

      // These two kinds get no dialog; callers must handle a null fragment.
      OcrErrorType.UNKNOWN, OcrErrorType.SHOW_ERROR -> null
    }
  }

  /**
   * Results are parsed by the alert dialog's screen, so they match whatever the created dialog
   * returns, including null.
   */
  override fun parseResult(bundle: Bundle): ActionResultCompat? =
    AlertDialogFragment.fragmentScreen.parseResult(bundle)
}
