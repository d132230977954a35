package changes

import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Emits true each time the app's configuration changes while collected (locale, font scale, night
 * mode), so bound views can refresh their text and images in place.
 */
fun Context.rebindRequests(): Flow<Boolean> = callbackFlow {
    val callbacks = object : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {
            trySend(true)
        }

        @Deprecated("Deprecated in Java")
        override fun onLowMemory() = Unit
    }
    applicationContext.registerComponentCallbacks(callbacks)
    awaitClose { applicationContext.unregisterComponentCallbacks(callbacks) }
}
