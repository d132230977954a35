package adapters

import app.cash.sqldelight.ColumnAdapter

/**
 * Stores a list of strings (a placemark's formatted address lines) in one text column, one line
 * each; an empty list is stored as an empty string.
 */
object ListColumnAdapter : ColumnAdapter<List<String>, String> {
    override fun decode(databaseValue: String): List<String> =
        if (databaseValue.isEmpty()) emptyList() else databaseValue.split("\n")

    override fun encode(value: List<String>): String = value.joinToString("\n")
}
