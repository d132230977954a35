package app.library

import app.debugmenu.DeveloperSettingsViewModel
import coil.ImageLoader
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine bodies chosen by [kind] (another version holds them as `library.ExtrasHolder`); the build
 * starts only kind 6, the developer menu's Clear Image Cache: the image loader's disk and memory
 * caches are emptied. (That version went on to evict an OkHttp cache, the disk cache of its older
 * image loader; this loader keeps its disk cache itself.)
 */
class SuspendTask(val kind: Int, val subject: Any?, @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = subject as DeveloperSettingsViewModel
        val imageLoader = (viewModel.imageLoader.get() as dagger.Lazy<*>).get() as ImageLoader
        imageLoader.diskCache?.clear()
        imageLoader.memoryCache?.clear()
    }
}
