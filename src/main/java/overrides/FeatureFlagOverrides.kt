package overrides

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * Feature flag states set on this device from the developer menu, by flag id; they win over the
 * remote config's states until cleared. Kept in shared preferences, so they outlive the process.
 */
class FeatureFlagOverrides(context: Context) {
    private val preferences = context.getSharedPreferences("feature-flag-overrides", Context.MODE_PRIVATE)
    private val state = MutableStateFlow(read())

    val overrides: StateFlow<Map<Int, Boolean>> = state.asStateFlow()

    fun set(id: Int, enabled: Boolean) {
        preferences.edit().putBoolean(id.toString(), enabled).apply()
        state.value = read()
    }

    suspend fun clear() {
        withContext(Dispatchers.IO) { preferences.edit().clear().commit() }
        state.value = emptyMap()
    }

    private fun read(): Map<Int, Boolean> =
        preferences.all.mapNotNull { (key, value) ->
            val id = key.toIntOrNull()
            if (id != null && value is Boolean) id to value else null
        }.toMap()
}
