/*
 * Exposes DialogConflictResolutionBinding.inflate as a function object that passes each call
 * straight to it.
 */
package cloudsync.conflict

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quaranix.postit.feature.cloudsync.databinding.DialogConflictResolutionBinding

internal object ConflictBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> DialogConflictResolutionBinding by DialogConflictResolutionBinding::inflate
