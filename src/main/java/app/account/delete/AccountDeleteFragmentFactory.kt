/*
 * Supplies the delete-account screen through the FragmentFactory contract, with no input and a
 * DeleteOutcome result, by forwarding both fragment creation and result parsing to a helper built
 * for AccountDeleteFragment.
 */
package app.account.delete

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory
import app.navigation.DeleteOutcome
import app.util.fragmentFactory
import com.quaranix.postit.feature.settings.userprofile.delete.AccountDeleteFragment

class AccountDeleteFragmentFactory : FragmentFactory<Nothing?, DeleteOutcome> {
    override fun createFragment(input: Nothing?): Fragment =
        fragmentFactory.createFragment(input)

    override fun parseResult(bundle: Bundle): DeleteOutcome =
        fragmentFactory.parseResult(bundle)

    /**
     * Created once per factory instance; both overrides delegate to it.
     */
    val fragmentFactory = fragmentFactory<Nothing?, DeleteOutcome>(AccountDeleteFragment::class.java)
}
