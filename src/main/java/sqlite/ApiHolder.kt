package sqlite

import dbref.DatabaseRef

/** Holds the wrapper of the open database so that it is reused while the same database is open. */
class ApiHolder(var db: DatabaseRef?)
