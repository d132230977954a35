/*
 * Copies the resource at uriString into destFile on a background thread, then calls
 * callback.onDownloaded on the main thread only if the copy succeeded. downloadFile returns true
 * after writing the bytes, false when no content length is known or the transfer throws, and null
 * when CrashGuard tracks this task or a Throwable escapes. Every stage checks
 * CrashGuard.isTracked(this) first.
 */
package app.download

import android.os.AsyncTask
import app.crash2.CrashGuard
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.net.URLConnection

class FileDownloadTask(
    val uriString: String,
    val destFile: File,
    val callback: ImageUuid,
) : AsyncTask<String, Void, Boolean?>() {
    override fun doInBackground(vararg uri: String?): Boolean? {
        if (CrashGuard.isTracked(this)) {
            return null
        }
        try {
            return downloadFile(*uri)
        } catch (throwable: Throwable) {
            CrashGuard.report(this, throwable)
            return null
        }
    }

    override fun onPostExecute(response: Boolean?) {
        if (CrashGuard.isTracked(this)) {
            return
        }
        try {
            val success = response!!
            if (CrashGuard.isTracked(this) || !success) {
                return
            }
            try {
                callback.onDownloaded(destFile)
            } catch (throwable: Throwable) {
                CrashGuard.report(this, throwable)
            }
        } catch (throwable: Throwable) {
            CrashGuard.report(this, throwable)
        }
    }

    fun downloadFile(vararg url: String?): Boolean? {
        if (CrashGuard.isTracked(this)) {
            return null
        }
        try {
            try {
                val httpUrl = URL(uriString)
                val conn = FirebasePerfUrlConnection.instrument(httpUrl.openConnection()) as URLConnection
                val length = conn.contentLength
                // contentLength is -1 when the size is unknown, so this returns false before
                // destFile is opened, and no file is created or truncated.
                if (length < 0) {
                    return false
                }
                val stream = DataInputStream(FirebasePerfUrlConnection.openStream(httpUrl))
                val output = DataOutputStream(FileOutputStream(destFile))
                stream.copyTo(output)
                stream.close()

                output.flush()
                output.close()
                return true
            }
            catch(e: Exception) {
                // Exceptions become false rather than null, so onPostExecute skips the callback
                // without reporting anything.
                return false
            }
        } catch (throwable: Throwable) {
            CrashGuard.report(this, throwable)
            return null
        }
    }
}
