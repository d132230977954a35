package app.analytics

import app.content.NoteColor

/** The colour's stored name, as reported in the note colour user properties. */
fun NoteColor.toDebugString(): String = constant
