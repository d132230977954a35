package cloudsync.conflict

import com.quaranix.postit.feature.cloudsync.ui.conflict.ConflictResolutionDialogFragment

/** The fragment component's injector for the conflict dialog (it has no injected fields). */
internal interface ConflictResolutionDialogFragmentComponent {
    fun injectConflictResolutionDialogFragment(fragment: ConflictResolutionDialogFragment)
}
