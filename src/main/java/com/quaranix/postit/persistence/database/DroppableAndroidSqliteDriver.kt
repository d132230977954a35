/*
 * Puts a single lazily created AndroidSqliteDriver behind the SqlDriver interface and forwards
 * every call, including close, through getConnection. getConnection is the only place the inner
 * driver is built. It uses double-checked locking on a volatile field, so concurrent first calls
 * produce one connection. On the first open it runs a probe query to force the database open, and
 * it handles the recovery path before publishing the connection.
 */
package com.quaranix.postit.persistence.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import app.cash.sqldelight.Query
import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement
import app.cash.sqldelight.db.SqlSchema
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import app.persistence.DatabaseSchema
import java.io.IOException

/**
 * A driver that opens the database lazily. When a [ClearDatabaseExtension] is raised while the
 * database is being opened, the whole database file is deleted, a fresh connection is opened and
 * [onRecreate] is invoked.
 */
class DroppableAndroidSqliteDriver(
    private val context: Context,
    callback: SupportSQLiteOpenHelper.Callback,
    private val onRecreate: () -> Unit,
) : SqlDriver {

    /**
     * getConnection catches this type only around its probe query, so any other exception thrown
     * while opening passes to the caller.
     */
    class ClearDatabaseExtension : Exception()

    private val schema: SqlSchema<QueryResult.Value<Unit>> = DatabaseSchema

    /**
     * Opening and deletion both use this name, so the file that is deleted is the same one that is
     * reopened.
     */
    private val databaseName = "post-it"

    private val factory: SupportSQLiteOpenHelper.Factory = FrameworkSQLiteOpenHelperFactory()
    private val callback: SupportSQLiteOpenHelper.Callback = callback

    private val lock = Any()

    /**
     * Volatile so the unlocked read on the fast path sees a connection published by another thread
     * inside the lock.
     */
    @Volatile
    private var connection: AndroidSqliteDriver? = null


    override fun execute(
        identifier: Int?,
        sql: String,
        parameters: Int,
        binders: (SqlPreparedStatement.() -> Unit)?,
    ) = getConnection().execute(identifier, sql, parameters, binders)

    override fun <R> executeQuery(
        identifier: Int?,
        sql: String,
        mapper: (SqlCursor) -> QueryResult<R>,
        parameters: Int,
        binders: (SqlPreparedStatement.() -> Unit)?,
    ): QueryResult<R> = getConnection().executeQuery(identifier, sql, mapper, parameters, binders)

    override fun addListener(vararg queryKeys: String, listener: Query.Listener) =
        getConnection().addListener(*queryKeys, listener = listener)

    override fun removeListener(vararg queryKeys: String, listener: Query.Listener) =
        getConnection().removeListener(*queryKeys, listener = listener)

    override fun notifyListeners(vararg queryKeys: String) = getConnection().notifyListeners(*queryKeys)

    /**
     * Because this goes through getConnection, closing a driver that was never used first opens
     * the database.
     */
    @Throws(IOException::class)
    override fun close() = getConnection().close()

    private fun getConnection(): AndroidSqliteDriver {
        connection?.let { return it }

        // The flag is set inside the lock but acted on after it, so onRecreate runs without
        // holding the lock and after the new connection is stored.
        var shouldForceRecovery = false
        synchronized(lock) {
            // This second check stops a thread that waited on the lock from opening another
            // connection.
            connection?.let { return it }

            // This local shadows the field; the field is only assigned at the end of the block,
            // once the connection is usable.
            var connection = openConnection()

            try {
                // Run a trivial query so that the database is actually opened
                connection.executeQuery(null, "SELECT 1", { QueryResult.Unit }, 0, null)
            } catch (corruption: ClearDatabaseExtension) {
                // Delete the database file and open a fresh one
                SQLiteDatabase.deleteDatabase(context.getDatabasePath(databaseName))
                // The fresh connection is not probed again.
                connection = openConnection()
                shouldForceRecovery = true
            }
            this.connection = connection
        }

        // By this point the field is set, so any driver call made from onRecreate takes the fast
        // path.
        if (shouldForceRecovery) onRecreate()

        // This reads the field. It is non-null here because the block above either returned early
        // or assigned it, and no code resets it to null.
        return connection!!
    }

    override fun newTransaction(): QueryResult<Transacter.Transaction> = getConnection().newTransaction()

    override fun currentTransaction(): Transacter.Transaction? =
        getConnection().currentTransaction()

    /**
     * Each call builds a new driver with the same schema, name, factory and callback.
     */
    private fun openConnection(): AndroidSqliteDriver = AndroidSqliteDriver(
        schema,
        context,
        databaseName,
        factory,
        callback,
        20,
        false,
    )
}
