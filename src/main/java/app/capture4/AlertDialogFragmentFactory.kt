/*
 * Adapts a generic dialog factory to the fragment contract that takes an ImportError and returns
 * an ActionResult. It builds the dialog from the error and casts the parsed bundle back to an
 * ActionResult, or null.
 */
package app.capture4

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory
import app.library.DialogFragmentFactory
import app.navigation.ImportError
import app.ui2.ActionResult
import com.quaranix.postit.common.ui.AlertDialogFragment

class AlertDialogFragmentFactory: FragmentFactory<ImportError, ActionResult?> {
  private val dialogFactory = DialogFragmentFactory(AlertDialogFragment.Companion, 14)

  override fun createFragment(input: ImportError): Fragment =
    dialogFactory.createFragment(input) as DialogFragment

  override fun parseResult(bundle: Bundle): ActionResult? = dialogFactory.parseResult(bundle) as ActionResult?
}
