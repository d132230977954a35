package app.notes2

import app.cash.sqldelight.ColumnAdapter

// kind only tells which table's adapters these are; it is not stored.
class UuidAdapters(
    val firstUuidAdapter: ColumnAdapter<*, *>,
    val secondUuidAdapter: ColumnAdapter<*, *>,
    val thirdUuidAdapter: ColumnAdapter<*, *>,
    kind: Int
)
