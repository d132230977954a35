/*
 * A function object that, when invoked, launches a ScaledBitmapLoader load on the store's scope,
 * returns that job, and deletes the stored uri once the job ends.
 */
package app.sync

import android.net.Uri
import java.io.File
import kotlinx.coroutines.launch
import app.geo.NoteId
import app.enhance.data.ImageSize

class EnhanceUriAction(
    private val store: ImageStore,
    private val note: NoteId,
    private val result: ImageSize,
    private val lowRam: Boolean,
    private val uri: Uri,
    private val cacheFile: File
) : (Uri) -> Any? {
    override fun invoke(it: Uri): Any? {
        return store.scope.launch {
            ScaledBitmapLoader(
                store, note, result, lowRam,
                uri, cacheFile
            ).load()
        }.also {
            // Completion handlers run on success, failure and cancellation alike, so the uri is
            // removed in every case.
            it.invokeOnCompletion { store.safeDelete(uri) }
        }
    }
}
