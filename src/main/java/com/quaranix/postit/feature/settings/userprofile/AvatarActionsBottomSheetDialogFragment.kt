package com.quaranix.postit.feature.settings.userprofile

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import app.settings.profile.AvatarActionTaken
import app.settings.profile.AvatarActionsBindingInflater
import app.ui.util.BooleanStrings.Companion.getRequestKey
import app.ui2.ViewBindingProperty
import app.util.NAV_RESULT_KEY
import dagger.hilt.android.AndroidEntryPoint

/** The avatar's actions: take a photo, pick one from the gallery, or remove the avatar. */
@AndroidEntryPoint
internal class AvatarActionsBottomSheetDialogFragment : Hilt_AvatarActionsBottomSheetDialogFragment() {

  private val binding by ViewBindingProperty(AvatarActionsBindingInflater).also { property ->
    viewProvider = property
    viewLifecycleOwnerLiveData.observeForever { owner -> property.onViewLifecycleOwnerChanged(owner) }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    binding.actionPhoto.setOnClickListener { answer(AvatarActionTaken.PHOTO) }
    binding.actionGallery.setOnClickListener { answer(AvatarActionTaken.GALLERY) }
    binding.actionRemove.setOnClickListener { answer(AvatarActionTaken.REMOVE) }
  }

  /** The chosen action goes to the profile as this sheet's result; the sheet closes. */
  private fun answer(action: AvatarActionTaken) {
    parentFragmentManager.setFragmentResult(checkNotNull(getRequestKey()), bundleOf(NAV_RESULT_KEY to action))
    dismiss()
  }
}
