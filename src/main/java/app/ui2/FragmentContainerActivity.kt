/*
 * Hosts a single fragment in the fragment_container layout and creates it from a factory only on
 * the first creation of the activity.
 */
package app.ui2

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.quaranix.postit.R

abstract class FragmentContainerActivity(
    private val fragmentFactory: () -> Fragment,
) : ScopedActivity(R.layout.fragment_container) {

    /**
     * The instance is created by reflection through the no-argument constructor, so the class must
     * declare one.
     */
    constructor(fragmentClass: Class<out Fragment>) : this({ fragmentClass.getDeclaredConstructor().newInstance() })

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // A non-null bundle means the activity is being recreated and the fragment manager
        // restores the earlier fragment, so adding another here would duplicate it.
        if (bundle == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragmentFactory.invoke(), null).commitNow()
        }
    }
}
