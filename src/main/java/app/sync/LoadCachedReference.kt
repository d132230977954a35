/*
 * Suspending function object that loads a cached image for a given Uri through CachedImages, using
 * a fixed repository and size.
 */
package app.sync

import android.net.Uri
import android.util.Size
import com.quaranix.postit.feature.widget.common.CachedImages

class LoadCachedReference(
    private val repository: ImageRepositoryImpl,
    private val size: Size,
) : suspend (Uri) -> Any? {

    override suspend fun invoke(uri: Uri): Any? =
        CachedImages.loadCached(repository, size, uri)
}
