/*
 * Keeps the user's linked accounts in a DataStore backed by a JSON file, read through a lazily
 * fetched Moshi adapter and upgraded by the Trello token migration. Each update method passes the
 * caller's updater to the inherited update call, rewrites one slot of Accounts and returns that
 * slot of the result, or null when update yields null.
 */
package com.quaranix.postit.persistence.accounts

import android.app.Application
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import com.quaranix.postit.persistence.accounts.Accounts.Identity
import com.quaranix.postit.persistence.accounts.Accounts.Lucid
import com.quaranix.postit.persistence.accounts.Accounts.Miro
import com.quaranix.postit.persistence.accounts.Accounts.Trello
import com.squareup.moshi.Moshi
import app.content.EmojiInitializer
import app.content.ErrorReporter
import app.enhance.data.DataStoreWriter
import imageloader.SecureImageLoaderHolder
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import dagger.Lazy
import datastore.MoshiSerializer
import app.telemetry.PerformanceTracer
import app.tracing.NoopRenderTrace
import timber.log.Timber

class AccountsRepositoryImpl(
    context: Context,
    private val scope: CoroutineScope,
    @AccountsSpecific moshi: Lazy<Moshi>,
    trelloAccountMigration: TrelloTokenMigration,
    private val imageLoaderContract: SecureImageLoaderHolder,
) : DataStoreWriter<Accounts>(),
    AccountsRepository,
    EmojiInitializer {

    /**
     * The Moshi instance is only fetched when the serializer first needs the adapter, so building
     * the repository does not build Moshi.
     */
    override val dataStore: DataStore<Accounts> = DataStoreFactory.create(
        MoshiSerializer(
            { moshi.get().adapter(Accounts::class.java) },
            // A freshly created store still has to run the migrations
            { Accounts().also { it.requiresMigration = true } },
            "data",
        ),
        ReplaceFileCorruptionHandler { e ->
            ErrorReporter.report(e, "Accounts is corrupt")
            // A corrupt file is swapped for a plain Accounts value; this replacement does not set
            // requiresMigration itself.
            Accounts()
        },
        listOf(trelloAccountMigration),
        produceFile = { File(context.filesDir, "datastore/accounts.json") },
    )

    override fun initialize(context: Application) {
        scope.launch {
            // Without a registered tracer, a warning is logged and the no-op trace stands in, so
            // the try block below still runs.
            val span = PerformanceTracer.implementation?.newTrace("AccountsRepository", "initialize", true) ?: run {
                Timber.w("No implementation has been set yet")
                NoopRenderTrace
            }
            try {
                // Reading the first value makes DataStore load the file, run the migrations or
                // corruption handler, and cache the result ahead of later reads.
                dataStore.data.first()
            } catch (e: Throwable) {
                span.onError(e)
                // The error is recorded on the span and then rethrown to the launching scope.
                throw e
            } finally {
                span.stop()
            }
        }
    }

    override val accounts: Flow<Accounts> get() = dataStore.data

    override suspend fun updateTrelloAccount(
        updater: (Trello?) -> Trello?,
    ): Trello? {
        return update {
            it.copy(trello = updater(it.trello))
        }?.trello
    }

    override suspend fun updateMiroAccount(
        id: Miro.ID,
        updater: (Miro?) -> Miro?,
    ): Miro? {
        return update { accounts ->
            val miro = updater(accounts.miro[id])
            // An updater may return an account without an id, but an account whose id differs from
            // the key makes require throw.
            require(miro?.id == null || miro.id == id) { "A difference Miro account cannot be returned" }
            if (miro == null) {
                // A null result removes the entry for this id.
                accounts.copy(miro = accounts.miro.toMutableMap().also { it.remove(id) }.toMap())
            } else {
                accounts.copy(miro = accounts.miro + (id to miro))
            }
        }?.miro?.get(id)
    }

    override suspend fun updateLucidAccount(
        updater: (Lucid?) -> Lucid?,
    ): Lucid? {
        return update {
            it.copy(lucid = updater(it.lucid))
        }?.lucid
    }

    override suspend fun updateIdentityAccount(
        updater: (Identity?) -> Identity?,
    ): Identity? {
        // The identity is read before the update so the avatar of the user being removed is still
        // known afterwards.
        val originalAvatar = accounts.first().identity
        val newIdentity = update {
            it.copy(identity = updater(it.identity))
        }?.identity

        // The avatar is invalidated only when an existing identity becomes null, using the user id
        // from before the update.
        if (newIdentity == null && originalAvatar != null) {
            val userId = originalAvatar.user.id
            imageLoaderContract.invalidateAvatar(userId)
        }

        return newIdentity
    }
}
