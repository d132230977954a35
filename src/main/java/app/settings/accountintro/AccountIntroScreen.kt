/*
 * Wraps a fragment factory for AccountIntroFragment that takes no arguments and yields a
 * FlowResult.
 */
package app.settings.accountintro

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory
import app.navigation.FlowResult
import app.util.fragmentFactory
import com.quaranix.postit.feature.settings.userprofile.intro.AccountIntroFragment

internal class AccountIntroScreen : FragmentFactory<Void?, FlowResult> {
    private val accountIntroFragmentFactory = fragmentFactory<Void?, FlowResult>(AccountIntroFragment::class.java)

    override fun createFragment(args: Void?): Fragment =
        accountIntroFragmentFactory.createFragment(args)

    /**
     * The result comes straight from the wrapped factory, for example the CANCELED value the skip
     * path sets.
     */
    override fun parseResult(bundle: Bundle): FlowResult =
        accountIntroFragmentFactory.parseResult(bundle)
}
