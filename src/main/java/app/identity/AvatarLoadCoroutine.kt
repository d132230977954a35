package app.identity

import app.databinding.NoteDetailsBinding
import com.quaranix.postit.R
import app.settings.preference.BindingFragmentViewHolder
import coil.request.ImageRequest
import coil.size.Scale
import coil.target.ImageViewTarget
import coil.transform.CircleCropTransformation
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import com.quaranix.postit.persistence.accounts.Accounts

/** Loads the signed-in user's avatar into the account entry, cropped to a circle. */
internal suspend fun AvatarLoadCoroutine(
    fragment: MainSettingsFragment,
    identity: Accounts.Identity,
    holder: BindingFragmentViewHolder
) {
    val loader = fragment.imageLoader
    val request = ImageRequest.Builder(fragment.requireContext())
        .scale(Scale.FILL)
        .data(fragment.appEnvironment.identityApiConfig.baseUrl + "v1/Avatars/me")
        // The account's avatar is served to the account's bearer only.
        .addHeader("Authorization", "Bearer ${identity.accessToken}")
        .memoryCacheKey("avatar:" + identity.user.id)
        .diskCacheKey("avatar:" + identity.user.id)
        // drawable resource shown while loading and on failure
        .placeholder(R.drawable.ic_avatar_placeholder)
        .error(R.drawable.ic_avatar_placeholder)
        .transformations(CircleCropTransformation())
        .target(ImageViewTarget((holder.binding as NoteDetailsBinding).icon))
        .build()
    // The request suspends until loading ends, and a failure shows the error drawable instead of
    // throwing.
    loader.execute(request)
}
