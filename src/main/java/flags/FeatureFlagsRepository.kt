/*
 * Turns the remote config's cloud-sync and Miro-prototype JSON strings into flag records, merges
 * in the developer overrides and publishes the result as a state flow. Each string is parsed as it
 * arrives, and a blank or unparseable one becomes null and is dropped from the list. Whenever
 * either string or the override map changes, the list is rebuilt, and an override keyed by a
 * flag's id replaces only that flag's enable value.
 */
package flags

import app.remoteconfig.RemoteConfigRepository
import com.quaranix.postit.persistence.remoteconfig.featureflags.model.FeatureFlagInfo
import com.quaranix.postit.persistence.remoteconfig.featureflags.model.FeatureFlagInfoJsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import overrides.FeatureFlagOverrides
import timber.log.Timber

/**
 * The feature flags of the remote config (cloud sync, Miro prototype), each with the state the
 * developer menu's overrides give it. A flag whose value is empty or not valid JSON is left out.
 */
class FeatureFlagsRepository(
    remoteConfig: RemoteConfigRepository,
    overrides: FeatureFlagOverrides,
    scope: CoroutineScope,
) {
    private val adapter = FeatureFlagInfoJsonAdapter(Moshi.Builder().build())

    /**
     * Collection starts at once in scope, and the list stays empty until all three sources have
     * emitted, because combine waits for each of them.
     */
    val featureFlags: StateFlow<List<FeatureFlagInfo>> =
        combine(
            remoteConfig.featureCloudSyncFlow.parsed(),
            remoteConfig.featureMiroPrototypeFlow.parsed(),
            overrides.overrides,
        ) { cloudSync, miroPrototype, overridden ->
            listOfNotNull(cloudSync, miroPrototype).map { flag ->
                overridden[flag.id]?.let { flag.copy(enable = it) } ?: flag
            }
        }.stateIn(scope, SharingStarted.Eagerly, emptyList())

    private fun Flow<String>.parsed(): Flow<FeatureFlagInfo?> = map { json ->
        if (json.isBlank()) {
            null
        } else {
            try {
                adapter.fromJson(json)
            } catch (e: IOException) {
                Timber.w(e, "Could not parse remote config")
                null
            } catch (e: JsonDataException) {
                Timber.w(e, "Could not parse remote config")
                null
            }
        }
    }
}
