/*
 * Tells whether the caller runs on the main looper's thread.
 */
package app.threads

import android.os.Looper

object DrawMode {

    fun isMainThread(): Boolean = Looper.getMainLooper().isCurrentThread
}
