/*
 * Opens the SQLite database lazily on first use and hands every QueryDriver call to the driver it
 * opened. getDatabase builds the driver under a lock and probes it with a trivial query. If the
 * probe signals that the database must be dropped, the file is deleted and a fresh driver takes
 * its place. The recreate action then runs once, on the thread that did the rebuild.
 */
package app.persistence

import android.content.Context
import app.capture2.SettingsSyncAction
import com.quaranix.postit.persistence.database.DroppableAndroidSqliteDriver.ClearDatabaseExtension
import config.AndroidSqliteConfiguration
import app.database.OpenHelperFactory
import driver.DatabaseDriver
import driver.MapperAdapter
import driver.StatementFactory
import driver.Transaction
import functions.Action0
import functions.UnaryFunction
import app.measurement.ConfigFactory
import outcome.QueryDriver
import app.outcome.Value
import query.QueryListener
import schema.DatabaseSchema
import app.sync.ResultMapper
import app.sync.SchemaCallback

class LazyDatabaseDriver(
    val context: Context,
    val callback: SchemaCallback,
    onRecreate: SettingsSyncAction
) : QueryDriver {
    val schema: DatabaseSchema = DatabaseSchema

    val databaseName: String = "post-it"

    val factory: OpenHelperFactory =
        ConfigFactory(21)

    val onRecreate: Action0 = onRecreate

    /**
     * Volatile, so the unlocked read in getDatabase sees a driver published by another thread; it
     * stays null until a getDatabase call completes.
     */
    @Volatile @JvmField var database: DatabaseDriver? = null

    val lock = Any()

    fun getDatabase(): DatabaseDriver {
        // Fast path without locking; the check is repeated inside the lock so only one thread
        // builds the driver.
        database?.let { return it }
        var recreated = false
        synchronized(lock) {
            database?.let { return it }
            var driver = createDriver()
            try {
                // A trivial query opens the database; one that has to be dropped fails here.
                driver.executeQuery(null, "SELECT 1", ResultMapper(15), 0, null)
            } catch (_: ClearDatabaseExtension) {
                // Deleting the file means the replacement driver opens a new, empty database; that
                // driver is not probed again, so its errors surface on later calls.
                context.getDatabasePath(databaseName).let { android.database.sqlite.SQLiteDatabase.deleteDatabase(it) }
                driver = createDriver()
                recreated = true
            }
            database = driver
        }
        // Runs after the lock is released and after database is set, so the action can call back
        // into this driver and reach the new database.
        if (recreated) {
            onRecreate()
        }
        return database!!
    }

    fun createDriver(): DatabaseDriver =
        DatabaseDriver(
            factory.create(
                AndroidSqliteConfiguration(
                    context = context,
                    name = databaseName,
                    callback = callback,
                    useNoBackupDirectory = false,
                    allowDataLossOnRecovery = false
                )
            ),
            null,
            20
        )

    /**
     * Each override goes through getDatabase, so whichever call comes first opens the database.
     */
    override fun execute(identifier: Int?, sql: String, parameters: Int, binders: UnaryFunction?): Value =
        getDatabase().execute(identifier, sql, parameters, binders)

    override fun addListener(vararg queryKeys: String, listener: QueryListener) {
        getDatabase().addListener(*queryKeys, listener = listener)
    }

    override fun executeQuery(
        identifier: Int?,
        sql: String,
        mapper: UnaryFunction,
        parameters: Int,
        binders: UnaryFunction?
    ): Value {
        val driver = getDatabase()
        // Builds the statement from the SQL and wraps the mapper in MapperAdapter before executing
        // it, then wraps the result in Value.
        val result = driver.executeStatement(
            identifier,
            StatementFactory(sql, driver, parameters),
            binders,
            MapperAdapter(0, mapper)
        )
        return Value(result)
    }

    override fun newTransaction(): Value =
        getDatabase().newTransaction()

    override fun close() {
        getDatabase().close()
    }

    override fun removeListener(vararg queryKeys: String, listener: QueryListener) {
        getDatabase().removeListener(*queryKeys, listener = listener)
    }

    override fun currentTransaction(): Transaction? =
        getDatabase().currentTransaction()

    override fun notifyListeners(vararg queryKeys: String) {
        getDatabase().notifyListeners(*queryKeys)
    }
}
