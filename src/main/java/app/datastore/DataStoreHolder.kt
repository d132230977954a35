/*
 * Opens a named Preferences DataStore through the preferencesDataStore delegate, with
 * StoreMigrations and a scope on the IO dispatcher, and exposes it as store along with a blocking
 * edit.
 */
package app.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import app.export2.CoroutineTask
import app.storage.StoreMigrations
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.EmptyCoroutineContext

class DataStoreHolder(context: Context, val name: String) {

    val threadLocal = ThreadLocal<MutablePreferences>()

    /**
     * SupervisorJob keeps one failing child of this scope from cancelling the others.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
        name = name,
        produceMigrations = StoreMigrations(3, this),
        scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    )

    val store: DataStore<Preferences> = context.dataStore

    fun edit(transform: (MutablePreferences) -> Unit) {
        // runBlocking returns only after the CoroutineTask built from transform completes, so the
        // calling thread waits for it.
        runBlocking(
            EmptyCoroutineContext,
            CoroutineTask(this, transform, null, 26)
        )
    }
}
