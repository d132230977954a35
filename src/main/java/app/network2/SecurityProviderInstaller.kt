package app.network2

import android.content.Context
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import app.content.ErrorReporter

/**
 * Installs the Play Services security provider and says how it went; failures are reported and
 * returned, never thrown. Repeats the default branch of app.imagecache.CacheWarmupTask, which
 * NetworkClient ran, until that class (Lottie-like r6 helpers, ErrorReporter) compiles.
 */
internal fun installSecurityProvider(context: Context): SecurityProviderState =
    try {
        ProviderInstaller.installIfNeeded(context)
        SecurityProviderState.INSTALLED
    } catch (e: GooglePlayServicesRepairableException) {
        ErrorReporter.report(e)
        // A repairable failure keeps the exception so the caller can offer the repair.
        ServicesOutOfDateError(e)
    } catch (e: GooglePlayServicesNotAvailableException) {
        ErrorReporter.report(e)
        SecurityProviderState.MISSING
    }
