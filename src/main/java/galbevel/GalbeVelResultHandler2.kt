/*
 * Routes activity results from three service-linking flows back to GalbeVelFragment. A successful
 * result carries its auth code or token into the matching view model method, and a cancellation
 * maps to AuthResult.Cancelled. Each instance serves one flow, chosen by the int given at
 * construction.
 */
package galbevel

import androidx.activity.result.ActivityResultCallback
import app.analytics.AuthResult
import app.analytics.ExportState
import app.navigation.Authenticated
import app.navigation.Authenticated2
import app.navigation.BaseAuthResult
import app.navigation.Cancelled
import app.navigation.NavigationHandler
import app.navigation.NotAuthenticated
import com.quaranix.postit.feature.settings.galbevel.GalbeVelFragment

/**
 * The int selects the result shape: 0 casts to the Miro result, 1 to BaseAuthResult, anything else
 * to the Lucid result; a mismatched result throws ClassCastException.
 */
class GalbeVelResultHandler2(
    val fragment: GalbeVelFragment,
    val int: Int) : ActivityResultCallback<Any?> {

  override fun onActivityResult(result: Any?) {
    when (int) {
      0 -> result.let { it as NavigationHandler }.let {
        when (it) {
          NotAuthenticated -> AuthResult.Cancelled
          is Authenticated -> fragment.viewModel().miroLinked(it.authCode)
        }
      }
      // This branch matches BaseAuthResult non-exhaustively, so any result other than Cancelled or
      // Authenticated2 is ignored.
      1 -> result.let { it as BaseAuthResult }.let {
        when (it) {
          Cancelled -> fragment.analytics.trackTrelloLinking(AuthResult.Cancelled, ExportState.Settings)
          is Authenticated2 -> fragment.viewModel().trelloLinked(it.token)
          else -> Unit
        }
      }
      else -> result.let { it as NavigationHandler }.let {
        when (it) {
          // A Lucid cancellation is tracked with ExportState.Settings, the same state the Trello
          // branch uses.
          NotAuthenticated -> fragment.analytics.trackLucidLinking(AuthResult.Cancelled, ExportState.Settings)
          is Authenticated -> fragment.viewModel().lucidLinked(it.authCode)
        }
      }
    }
  }
}
