/*
 * Manages scratch files in a "temp" folder under the app's cache directory. A synchronized set
 * records which files are in use during this run: files enter it when created, resolved by name or
 * tracked, and leave it when deleted. cleanup then removes everything in the folder that the set
 * does not hold. getTempDir asserts it is not on the main thread, so methods that reach the folder
 * must run on a background thread.
 */
package app.content

import android.content.Context
import app.support.AppUtils
import com.google.android.gms.internal.measurement.ResourceUtils
import java.io.File
import java.util.Collections

class TempFileManager(private val context: Context) : UuidFileResolver {
    private val tempFiles = Collections.synchronizedSet(hashSetOf<File>())

    fun createTempFile(prefix: String, suffix: String?): File {
        synchronized(tempFiles) {
            return File.createTempFile(prefix, suffix, getTempDir())
                .also(tempFiles::add)
        }
    }

    fun getTempDir(): File {
        AppUtils.assertNotMainThread()
        // mkdirs runs on every call, so the folder is recreated if something removed it.
        return context.cacheDir.resolve("temp").also(File::mkdirs)
    }

    fun deleteTempFile(file: File) {
        AppUtils.assertNotMainThread()
        tempFiles.remove(file)
        ResourceUtils.deleteRecursively(file)
    }

    /** Deletes the temp files that no one tracks (left over from earlier runs); how many went. */
    fun cleanup(): Int = getTempDir().listFiles().orEmpty().count { it !in tempFiles && ResourceUtils.deleteRecursively(it) }

    fun trackFile(file: File) {
        tempFiles.add(file)
    }

    fun resolveFile(name: String): File {
        val file = File(getTempDir(), name)
        // reject names that leave the temp directory
        if(file.parentFile != getTempDir()) {
            throw IllegalArgumentException("Invalid filename: $name")
        }
        return file.also(tempFiles::add)
    }
}
