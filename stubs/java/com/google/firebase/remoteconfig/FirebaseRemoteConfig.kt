// Replaces com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config, not served by the
// registry). It serves the defaults that the code sets and, once fetched and activated, the values of a
// local settings file: a Java properties file named by the system property "postit.remoteConfig.file"
// (no file, or a missing one, fetches nothing). Nothing is fetched from a server.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.util.Properties

class FirebaseRemoteConfig private constructor() {

    private val defaults = java.util.concurrent.ConcurrentHashMap<String, String>()
    @Volatile private var fetched: Map<String, String>? = null
    @Volatile private var active: Map<String, String> = emptyMap()
    @Volatile private var settings = FirebaseRemoteConfigSettings.Builder().build()
    @Volatile private var lastFetchMillis = 0L

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        this.defaults.clear()
        defaults.forEach { (key, value) -> this.defaults[key] = value.toString() }
        return Tasks.forResult(null)
    }

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    /** Reads the settings file unless the last read is younger than [minimumFetchIntervalInSeconds]. */
    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void?> {
        val now = System.currentTimeMillis()
        if (lastFetchMillis != 0L && now - lastFetchMillis < minimumFetchIntervalInSeconds * 1000) {
            return Tasks.forException(FirebaseRemoteConfigFetchThrottledException(lastFetchMillis + minimumFetchIntervalInSeconds * 1000))
        }
        return try {
            fetched = readSettingsFile()
            lastFetchMillis = now
            Tasks.forResult(null)
        } catch (e: java.io.IOException) {
            Tasks.forException(FirebaseRemoteConfigClientException("Reading the remote config settings file failed", e))
        }
    }

    /** Makes the last fetched values active; true when there were new values to activate. */
    fun activate(): Task<Boolean> {
        val values = fetched ?: return Tasks.forResult(false)
        fetched = null
        val changed = values != active
        active = values
        return Tasks.forResult(changed)
    }

    fun fetchAndActivate(): Task<Boolean> =
        fetch(settings.minimumFetchIntervalInSeconds).onSuccessTask { activate() }

    fun getString(key: String): String = active[key] ?: defaults[key] ?: ""

    fun getLong(key: String): Long = getString(key).toLongOrNull() ?: 0L

    private fun readSettingsFile(): Map<String, String> {
        val path = System.getProperty(SETTINGS_FILE_PROPERTY) ?: return emptyMap()
        val file = File(path)
        if (!file.isFile) return emptyMap()
        val properties = Properties()
        file.reader().use(properties::load)
        return properties.stringPropertyNames().associateWith(properties::getProperty)
    }

    companion object {
        const val SETTINGS_FILE_PROPERTY = "postit.remoteConfig.file"
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
