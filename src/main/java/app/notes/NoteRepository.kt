package app.notes

import app.persistence.Database

/**
 * Only holds the database.
 */
class NoteRepository(
    val database: Database,
)
