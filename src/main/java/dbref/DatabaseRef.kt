package dbref

import android.database.sqlite.SQLiteDatabase

/** The app's wrapper of one open framework database. */
class DatabaseRef(val delegate: SQLiteDatabase)
