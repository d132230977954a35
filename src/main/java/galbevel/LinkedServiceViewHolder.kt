/*
 * Binds a linked-service list row and loads its circular avatar through Coil, tied to the given
 * lifecycle. Each load disposes the earlier one on the icon. The new request's Disposable is kept
 * in the icon's tag so that a later null URL can cancel it before the default avatar is shown.
 */
package galbevel

import androidx.lifecycle.Lifecycle
import coil.ImageLoader
import coil.dispose
import coil.request.Disposable
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.ListItem
import com.quaranix.postit.common.ui.NonPoolableImageViewTarget
import app.ui.toolbar.ViewOrTextHolder
import okhttp3.HttpUrl

class LinkedServiceViewHolder(
    binding: ViewOrTextHolder,
    val lifecycle: Lifecycle,
    val imageLoader: ImageLoader
): BaseViewHolder(binding.root) {
  val item = binding.root as ListItem
  var avatarTarget: AccountItem? = null

  public fun loadAvatar(imageUrl: HttpUrl?) {
    if (imageUrl == null) {
      // CoilUtils.dispose only stops ViewTarget requests, so the kept handle is used.
      (item.icon.getTag(R.id.tag_imageLoad) as? Disposable)?.dispose()
      item.icon.setImageResource(R.drawable.linked_service_avatar)
    } else {
      item.icon.apply {
        dispose()
        // Placeholder, error and fallback all use the default avatar, so a pending or failed load
        // looks the same as having no URL.
        val request = ImageRequest.Builder(context)
            .data(imageUrl)
            .target(NonPoolableImageViewTarget(this))
            .placeholder(R.drawable.linked_service_avatar)
            .error(R.drawable.linked_service_avatar)
            .fallback(R.drawable.linked_service_avatar)
            .lifecycle(lifecycle)
            .transformations(CircleCropTransformation())
            .build()

        setTag(R.id.tag_imageLoad, imageLoader.enqueue(request))
      }
    }
  }

}
