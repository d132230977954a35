package galbevel

import androidx.activity.result.ActivityResultCallback
import app.analytics.CanceledState
import app.analytics.ExportState
import app.navigation.AuthCancelled
import app.navigation.AuthOutcome
import app.navigation.AuthResult
import app.navigation.Authenticated
import app.navigation.Authenticated2
import app.navigation.Authenticated3
import app.navigation.BaseAuthResult
import app.navigation.Cancelled
import app.navigation.Cancelled2
import com.quaranix.postit.feature.settings.galbevel.GalbeVelFragment

/**
 * The int selects the result shape: 0 casts to AuthResult, 1 to BaseAuthResult, anything else to
 * AuthOutcome; a mismatched result throws ClassCastException.
 */
class GalbeVelResultHandler2(
    val fragment: GalbeVelFragment,
    val int: Int) : ActivityResultCallback<Any?> {

  override fun onActivityResult(result: Any?) {
    when (int) {
      0 -> result.let { it as AuthResult }.let {
        when (it) {
          // This branch only evaluates the enum value; nothing is tracked or linked on this
          // cancel.
          Cancelled2 -> CanceledState.Canceled
          is Authenticated -> fragment.viewModel().miroLinked(it.authCode)
        }
      }
      1 -> result.let { it as BaseAuthResult }.let {
        when (it) {
          // Cancel is recorded with the settings screen as the export origin.
          Cancelled -> fragment.analytics.trackTrelloLinking(CanceledState.Canceled, ExportState.Settings)
          is Authenticated2 -> fragment.viewModel().trelloLinked(it.token)
        }
      }
      else -> result.let { it as AuthOutcome }.let {
        when (it) {
          AuthCancelled -> fragment.analytics.trackLucidLinking(CanceledState.Canceled, ExportState.Settings)
          is Authenticated3 -> fragment.viewModel().lucidLinked(it.authCode)
        }
      }
    }
  }
}
