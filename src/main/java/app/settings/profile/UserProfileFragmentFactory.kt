/*
 * Creates the user profile fragment through a generic factory; the fragment takes no input and
 * gives no result.
 */
package app.settings.profile

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.quaranix.postit.feature.settings.userprofile.UserProfileFragment
import app.fragment.FragmentFactory
import app.util.fragmentFactory

internal class UserProfileFragmentFactory : FragmentFactory<Void?, Void?> {

    val fragmentFactory =
        fragmentFactory<Void?, Void?>(UserProfileFragment::class.java)

    override fun createFragment(input: Void?): Fragment = fragmentFactory.createFragment(input)

    /**
     * The delegate still parses the bundle, but its result is dropped and null is returned.
     */
    override fun parseResult(bundle: Bundle): Void? {
        fragmentFactory.parseResult(bundle)
        return null
    }
}
