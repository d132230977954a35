/*
 * Creates CloudSyncIntroFragment instances and reads their results by forwarding both calls to a
 * generic factory built for that fragment class. It takes no input value and yields a ResultKind.
 */
package sync.intro

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory
import app.navigation.ResultKind
import app.util.fragmentFactory
import com.quaranix.postit.feature.settings.syncoptions.intro.CloudSyncIntroFragment

class CloudSyncIntroFragmentFactory: FragmentFactory<Void?, ResultKind> {
    val fragmentFactory = fragmentFactory<Void?, ResultKind>(CloudSyncIntroFragment::class.java)

    override fun createFragment(value: Void?): Fragment {
        return fragmentFactory.createFragment(value)
    }

    override fun parseResult(bundle: Bundle): ResultKind {
        return fragmentFactory.parseResult(bundle)
    }
}
