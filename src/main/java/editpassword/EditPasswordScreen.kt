/*
 * Supplies a FragmentFactory for EditPasswordFragment that takes no input and yields FallbackEnum,
 * by delegating to fragmentFactory.
 */
package editpassword

import com.quaranix.postit.feature.settings.userprofile.editpassword.EditPasswordFragment
import app.fragment.FragmentFactory
import app.util.fragmentFactory

class EditPasswordScreen :
    FragmentFactory<Void?, FallbackEnum> by fragmentFactory(EditPasswordFragment::class.java)
