/*
 * Deletes every entry in a thumbnail store's directory that the store's active-file set does not
 * hold, and returns how many entries it picked. The body must run off the main thread. It builds
 * its list while holding the active-file set as a lock, then deletes the entries after that lock
 * is released.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sync

import com.google.android.gms.internal.measurement.ResourceUtils
import thumbnails.ThumbnailStore
import app.support.AppUtils
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * FileCleanupLambda's thumbnail kind: ThumbnailCleaner and ThumbnailStore have no file and nothing
 * builds this kind; move it back into FileCleanupLambda as they land.
 */
class FileCleanupLambdaRest : SuspendLambda, Function4<Any?, Any?, Any?, Any?, Any?> {
    var subject: Any? = null

    constructor(cleaner: ThumbnailCleaner, completion: Continuation<Any?>?) : super(4, completion) {
        subject = cleaner
    }

    /**
     * Only the fourth argument, the continuation, is used. A new instance bound to the same
     * cleaner runs its body at once.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val completion = p4 as Continuation<Any?>
        return FileCleanupLambdaRest(subject as ThumbnailCleaner, completion).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val store = (subject as ThumbnailCleaner).store as ThumbnailStore
        AppUtils.assertNotMainThread()
        val files: List<File>
        // Files still in use are skipped.
        synchronized(store.activeFiles) {
            // listFiles gives null when the directory cannot be listed; that yields an empty list
            // and a result of 0.
            val listFiles: Array<File>? = store.directory().listFiles()
            if (listFiles != null) {
                val unused = ArrayList<File>()
                for (file in listFiles) {
                    if (!store.activeFiles.contains(file)) unused.add(file)
                }
                files = unused
            } else {
                files = emptyList()
            }
        }
        for (file in files) {
            ResourceUtils.deleteRecursively(file)
        }
        // This is the number of entries chosen for deletion, not a count of confirmed deletions.
        val capture = files.size
        return capture
    }
}
