/*
 * Reads and writes the surveyResult table, which records each survey prompt with its survey id,
 * trigger, prompt time and result. Every write runs one statement and then notifies listeners of
 * surveyResult, so any live query from this class re-runs. The two one-argument queries share
 * SurveyResultQuery, which binds its single string and listens on that same table. Prompt times
 * are stored as epoch milliseconds and results by enum constant name, so reading relies on both
 * round-tripping.
 */
package app.notes2

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.note.PromptResult
import java.time.Instant

/** SurveyResult.sq: how each survey prompt ended (Database.analyticsStore). */
class SurveyResultQueries(driver: SqlDriver) : TransacterImpl(driver) {

    fun <T : Any> selectAll(mapper: (id: Long, surveyId: String, trigger: String, prompTime: Instant, promptResult: PromptResult) -> T): Query<T> =
        Query(-1520487426, arrayOf("surveyResult"), driver, "SurveyResult.sq", "selectAll",
            "SELECT id, surveyId, trigger, prompTime, promptResult FROM surveyResult") {
            // Column indexes follow the SELECT list. A stored promptResult whose name is no longer
            // a PromptResult constant makes valueOf throw for the whole read.
            mapper(it.getLong(0)!!, it.getString(1)!!, it.getString(2)!!, Instant.ofEpochMilli(it.getLong(3)!!), PromptResult.valueOf(it.getString(4)!!))
        }

    /** SurveyResult.sq:hasSurveyBeenPrompted. */
    fun checkSurveyResultExists(surveyId: String): Query<Boolean> =
        SurveyResultQuery(212798686, "SELECT EXISTS (SELECT 1 FROM surveyResult WHERE surveyId = ? LIMIT 1)", surveyId, "hasSurveyBeenPrompted") { it.getBoolean(0)!! }

    /** SurveyResult.sq:lastPromptedSurvey: the latest prompt time whose result is not [promptResult]. */
    fun getLatestSurveyDate(promptResult: PromptResult): Query<Instant> =
        SurveyResultQuery(-1736366728, "SELECT prompTime FROM surveyResult WHERE promptResult != ? ORDER BY prompTime DESC LIMIT 1", promptResult.name, "lastPromptedSurvey") { Instant.ofEpochMilli(it.getLong(0)!!) }

    /**
     * The id column is left out, so SQLite's AUTOINCREMENT assigns it. An Instant one second past
     * the epoch is stored as 1000 and read back by selectAll the same way.
     */
    fun insertSurveyResult(surveyId: String, surveyTrigger: String, triggerTime: Instant, result: PromptResult) {
        driver.execute(-1981313524, "INSERT INTO surveyResult (surveyId, trigger, prompTime, promptResult) VALUES (?, ?, ?, ?)", 4) {
            bindString(0, surveyId)
            bindString(1, surveyTrigger)
            bindLong(2, triggerTime.toEpochMilli())
            bindString(3, result.name)
        }
        notifyQueries(-1981313524) { emit -> emit("surveyResult") }
    }

    fun deleteById(id: Long) {
        driver.execute(451676208, "DELETE FROM surveyResult WHERE id = ?", 1) { bindLong(0, id) }
        // Runs even if the id matched no row, so listeners refresh anyway.
        notifyQueries(451676208, QueryCallbackMapper(22) as ((String) -> Unit) -> Unit)
    }

    fun deleteAll() {
        // With no WHERE clause every row goes, and the 0 means no parameters are bound.
        driver.execute(-246559919, "DELETE FROM surveyResult", 0)
        notifyQueries(-246559919, QueryCallbackMapper(25) as ((String) -> Unit) -> Unit)
    }

    private inner class SurveyResultQuery<T : Any>(
        private val identifier: Int,
        private val sql: String,
        private val argument: String,
        private val label: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        /**
         * This table name must match the one that writes emit, or observers of these queries would
         * not hear of changes.
         */
        override fun addListener(listener: Listener) = driver.addListener("surveyResult", listener = listener)

        override fun removeListener(listener: Listener) = driver.removeListener("surveyResult", listener = listener)

        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
            driver.executeQuery(identifier, sql, mapper, 1) { bindString(0, argument) }

        override fun toString(): String = "SurveyResult.sq:$label"
    }
}
