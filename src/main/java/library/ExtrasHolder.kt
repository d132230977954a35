package library

import app.debugmenu.DeveloperSettingsViewModel
import coil.ImageLoader
import kotlinx.coroutines.CoroutineScope

// Coroutine bodies shared by several screens: [kind] selects the body that runs,
// [label] carries the extra int argument used by kinds 16 and 27.
class ExtrasHolder(
    val subject: Any?,
    val label: Int = 0,
    val kind: Int,
) : suspend (CoroutineScope) -> Any? {

    /**
     * Kind 6, the developer menu's Clear Image Cache; the other kinds are in ExtrasHolderRest. The
     * cast of [subject] fails with ClassCastException before any work runs on a wrong subject.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val viewModel = subject as DeveloperSettingsViewModel

        val imageLoader = (viewModel.imageLoader.get() as dagger.Lazy<*>).get() as ImageLoader
        imageLoader.diskCache?.clear()
        imageLoader.memoryCache?.clear()
        // Both loader caches are cleared; this loader keeps its disk cache itself, so nothing else
        // is left to clean up.
        return Unit
    }
}
