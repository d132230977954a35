package util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import timber.log.Timber

/** Whether this app holds [permission]; a check that throws counts as not granted. */
fun Context.hasPermission(permission: String): Boolean {
    return try {
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    } catch (e: RuntimeException) {
        Timber.e(e, "Failed to check for permission %s", permission)
        false
    }
}
