package app.whatsnew

import app.fragment.FragmentFactory
import app.navigation.Arguments
import app.navigation.Cancelled
import app.util.fragmentFactory
import com.quaranix.postit.feature.whatsnew.WhatsNewFragment

/**
 * Fragment factory for the "What's New" screen.
 */
class WhatsNewScreen : FragmentFactory<Arguments, Cancelled> by fragmentFactory(WhatsNewFragment::class.java)
