package imageloader

import coil.ImageLoader
import coil.annotation.ExperimentalCoilApi
import coil.memory.MemoryCache
import dagger.Lazy

/**
 * Holds the image loader that fetches the signed-in user's avatar (cached under "avatar:" and the
 * user id, as AvatarLoadCoroutine requests it), so the account store can drop a stale avatar.
 */
class SecureImageLoaderHolder(private val imageLoader: Lazy<ImageLoader>) {

    /** Removes the avatar of [userId] from the loader's memory and disk caches. */
    @OptIn(ExperimentalCoilApi::class)
    fun invalidateAvatar(userId: String) {
        val key = "avatar:$userId"
        val loader = imageLoader.get()
        loader.memoryCache?.remove(MemoryCache.Key(key))
        loader.diskCache?.remove(key)
    }
}
