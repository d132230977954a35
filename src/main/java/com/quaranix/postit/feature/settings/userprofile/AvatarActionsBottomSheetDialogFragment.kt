package com.quaranix.postit.feature.settings.userprofile

import android.os.Bundle
import android.view.View
import com.quaranix.postit.feature.settings.userprofile.databinding.DialogAvatarActionsBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
internal class AvatarActionsBottomSheetDialogFragment : Hilt_AvatarActionsBottomSheetDialogFragment() {

  private val binding by dialogViewBinding(DialogAvatarActionsBinding::bind)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Each action goes to the first of parent fragment, target fragment or activity that
    // implements it; none means the tap is ignored.
    binding.takePhoto.setOnClickListener { notify<OnTakePhoto>()?.launch() }
    binding.uploadPhoto.setOnClickListener { notify<OnSelectPhoto>()?.launch() }
    binding.removePhoto.setOnClickListener { notify<OnDeletePhoto>()?.deletePhoto() }
  }

  /**
   * Order sets priority: parent fragment, then target fragment, then activity.
   */
  private inline fun <reified T> notify() =
    sequenceOf(parentFragment, targetFragment, activity)
      .filterIsInstance<T>()
      .firstOrNull()

  companion object {
    fun newInstance() = AvatarActionsBottomSheetDialogFragment()
  }
}
