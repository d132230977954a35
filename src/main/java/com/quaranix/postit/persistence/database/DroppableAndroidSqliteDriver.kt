package com.quaranix.postit.persistence.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import callbacks.RecoveryCallback
import callbacks.SchemaCallback
import dbframework.DefaultOpenHelperFactory
import dbhelper.OpenHelper
import dbschema.DatabaseSchema
import driver.SqlConnection
import sql.QueryCursor
import sql.SqlDriver
import sql.SqlPreparedStatement
import transactions.TransactionHost
import java.io.IOException

/**
 * A driver that opens the database lazily. When a [ClearDatabaseExtension] is raised while the
 * database is being opened, the whole database file is deleted, a fresh connection is opened and
 * [onRecreate] is invoked.
 */
class DroppableAndroidSqliteDriver(
    private val context: Context,
    callback: SchemaCallback,
    private val onRecreate: RecoveryCallback,
) : SqlDriver {

    class ClearDatabaseExtension : Exception()

    private val schema: SqlDriver.Schema = DatabaseSchema.DatabaseSchemaInstance

    private val databaseName = "post-it"

    private val factory: OpenHelper.Factory = DefaultOpenHelperFactory()
    private val callback: OpenHelper.Callback = callback

    private val lock = Any()

    @Volatile
    private var connection: SqlConnection? = null


    override fun execute(
        identifier: Int?,
        sql: String,
        parameters: Int,
        binders: (SqlPreparedStatement.() -> Unit)?,
    ) = getConnection().execute(identifier, sql, parameters, binders)

    override fun executeQuery(
        identifier: Int?,
        sql: String,
        parameters: Int,
        binders: (SqlPreparedStatement.() -> Unit)?,
    ): QueryCursor = getConnection().executeQuery(identifier, sql, parameters, binders)

    @Throws(IOException::class)
    override fun close() = getConnection().close()

    private fun getConnection(): SqlConnection {
        // Fast path without locking; the field is volatile, so a connection published by another
        // thread is seen here once assigned.
        connection?.let { return it }

        var shouldForceRecovery = false
        synchronized(lock) {
            // Checked again under the lock so that two threads racing past the fast path open only
            // one connection.
            connection?.let { return it }

            var connection = openConnection()

            try {
                // Run a trivial query so that the database is actually opened
                connection.executeQuery(null, "SELECT 1", 0, null).close()
            } catch (corruption: ClearDatabaseExtension) {
                // Delete the database file and open a fresh one
                SQLiteDatabase.deleteDatabase(context.getDatabasePath(databaseName))
                // This second open is not guarded; an exception raised here propagates and leaves
                // the field null.
                connection = openConnection()
                // The callback runs after the lock is released, so it may call back into this
                // driver without blocking on the lock.
                shouldForceRecovery = true
            }
            this.connection = connection
        }

        if (shouldForceRecovery) onRecreate()

        // Reads the field, which is non-null once any thread has finished the synchronized block.
        return connection!!
    }

    override fun newTransaction(): SqlConnection.Transaction = getConnection().newTransaction()

    override fun currentTransaction(): TransactionHost.Transaction? =
        getConnection().currentTransaction()

    private fun openConnection(): SqlConnection = SqlConnection(
        factory.create(OpenHelper.Configuration(context, databaseName, callback, false)),
        null,
        20,
    )
}
