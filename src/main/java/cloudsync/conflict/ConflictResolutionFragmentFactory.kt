/*
 * Fragment factory for the conflict dialog, built by fragmentFactory from the
 * ConflictResolutionDialogFragment class, which takes ConflictArguments and returns a nullable
 * ConflictResolution.
 */
package cloudsync.conflict

import app.fragment.FragmentFactory
import app.util.fragmentFactory
import com.quaranix.postit.feature.cloudsync.ui.conflict.ConflictResolutionDialogFragment
import kotlinx.coroutines.CoroutineScope

class ConflictResolutionFragmentFactory(
  applicationScope: CoroutineScope
) : FragmentFactory<ConflictArguments, ConflictResolution?> by fragmentFactory(ConflictResolutionDialogFragment::class.java)
