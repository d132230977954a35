/*
 * Sets Firebase Remote Config defaults and a minimum fetch interval, fetches and activates when
 * the app becomes active, and exposes chosen values as flows. Each value flow re-reads its key
 * whenever the updates flow signals, which happens once at construction and again after each
 * successful fetch. distinctUntilChanged then hides signals that left a value unchanged.
 * reloadRemoteConfig suspends until the fetch task succeeds, fails or is cancelled.
 */
package app.remoteconfig

import android.content.Context

import app.content.ActiveStateListener
import app.content.EmojiInitializer
import app.content.EmojiMarker

import com.google.firebase.installations.FirebaseInstallationsException
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException
import com.google.firebase.remoteconfig.FirebaseRemoteConfigServerException
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import java.io.IOException

import timber.log.Timber

import kotlin.coroutines.resume
import kotlin.math.roundToLong
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Handles the fetching and activating of remote config in the background.
 */
class RemoteConfigRepository(private val context: Context, private val scope: CoroutineScope) :
    EmojiMarker, EmojiInitializer, ActiveStateListener {

    override fun onActive() {
        // reload = false takes the fetchAndActivate path, which honours the minimum fetch interval
        // set in init.
        scope.launch { reloadRemoteConfig(reload = false) }
    }

    private val remoteConfig = FirebaseRemoteConfig.getInstance()
    /**
     * The default of 4 minutes is stored as 240 seconds, matching how configFlow reads the key.
     */
    private val fetchTask =
        remoteConfig.setDefaultsAsync(
            mapOf(
                "surveysMinSecondsInBoardView" to
                        4.minutes.inWholeSeconds
            )
        )
    /**
     * replay = 1 hands a late collector the last signal, so it reads the current values at once
     * (the first signal is sent here); the spare buffer lets tryEmit succeed without suspending.
     */
    private val updates =
        MutableSharedFlow<Unit>(
                replay = 1,
                extraBufferCapacity = 2
            )
            .also { it.tryEmit(Unit) }
    val productsJsonFlow: Flow<String> = stringFlow("productsJson")
    val surveysJsonFlow: Flow<String> = stringFlow("surveysJson")
    /**
     * Duplicates are removed on the raw long before conversion, e.g. 240 becomes a 4-minute
     * Duration.
     */
    val configFlow: Flow<Duration> =
        flow { updates.collect { emit(remoteConfig.getLong("surveysMinSecondsInBoardView")) } }
            .distinctUntilChanged()
            .map { it.seconds }

    val featureCloudSyncFlow: Flow<String> = stringFlow("featureCloudSync")
    val featureMiroPrototypeFlow: Flow<String> = stringFlow("featureMiroPrototype")

    init {
        // 12 hours rounds to 43200 seconds; a forced reload bypasses this through fetch(0L).
        remoteConfig.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(12.hours.toDouble(DurationUnit.SECONDS).roundToLong())
                .build()
        )
    }

    /**
     * Resumes with the activate result on success, or with the result object built by
     * RemoteConfigFetchCallback on failure.
     */
    suspend fun reloadRemoteConfig(reload: Boolean): Any? = suspendCancellableCoroutine { continuation ->
        Timber.d("Reloading remote config")
        // A forced reload fetches with a zero cache age and activates only after that fetch
        // succeeds.
        val fetchTask =
            if (reload) remoteConfig
                .fetch(0L)
                .onSuccessTask { remoteConfig.activate() }
            else remoteConfig.fetchAndActivate()
        fetchTask
            .addOnSuccessListener { activated ->
                updates.tryEmit(Unit)
                continuation.resume(activated)
            }
            .addOnFailureListener(
                RemoteConfigFetchCallback(
                    continuation
                )
            )
            .addOnCanceledListener { continuation.cancel() }
    }

    /**
     * Every collection starts its own upstream collector on updates, so each one first reads the
     * replayed signal.
     */
    fun stringFlow(key: String): Flow<String> =
        flow { updates.collect { emit(remoteConfig.getString(key)) } }
            .distinctUntilChanged()

    companion object {
        /** Whether a remote config failure should be sent to the error reporter. */
        fun shouldReport(e: Throwable): Boolean =
            when (e) {
                is FirebaseRemoteConfigFetchThrottledException,
                is FirebaseRemoteConfigServerException,
                is FirebaseInstallationsException,
                is InterruptedException,
                is IOException -> false
                is FirebaseRemoteConfigClientException ->
                    e.cause?.let(RemoteConfigRepository::shouldReport) ?: true
                else -> true
            }
    }
}
