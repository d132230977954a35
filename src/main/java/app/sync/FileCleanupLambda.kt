@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sync

import com.google.android.gms.internal.measurement.z3_2
import app.persistence.Database
import thumbnails.ThumbnailStore
import traversal.Traversal
import app.support.AppUtils
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.w_2

class FileCleanupLambda : SuspendLambda, Function4<Any?, Any?, Any?, Any?, Any?> {
    val kind: Int
    var subject: Any? = null

    constructor(arity: Int, completion: Continuation<Any?>?) : super(arity, completion) {
        kind = 0
    }

    constructor(cleaner: ThumbnailCleaner, completion: Continuation<Any?>?) : super(4, completion) {
        kind = 1
        subject = cleaner
    }

    /**
     * Kind 0 uses only p2, as the database. p1 and p3 are ignored.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val completion = p4 as Continuation<Any?>
        return when (kind) {
            0 -> {
                val lambda = FileCleanupLambda(4, completion)
                lambda.subject = p2
                lambda.invokeSuspend(Result.success(Unit))
            }
            else -> FileCleanupLambda(subject as ThumbnailCleaner, completion).invokeSuspend(Result.success(Unit))
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            0 -> {
                val database = subject as Database
                val counter = w_2(0)
                Traversal.visit(database, CountingVisitor(database, 0, counter))
                val capture = counter.o
                return capture
            }
            else -> {
                val store = (subject as ThumbnailCleaner).store as ThumbnailStore
                // Listing and deleting files is disk work, so this is asserted to run off the main
                // thread.
                AppUtils.assertNotMainThread()
                val files: List<File>
                // Files still in use are skipped.
                synchronized(store.activeFiles) {
                    // listFiles returns null when the directory is missing or unreadable, and that
                    // counts as zero files.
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
                    z3_2.s(file)
                }
                // This is the number of files picked for deletion, not a count of confirmed
                // deletions.
                val capture = files.size
                return capture
            }
        }
    }
}
