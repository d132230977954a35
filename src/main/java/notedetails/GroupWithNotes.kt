/*
 * Pairs one group with its notes as a single immutable value.
 */
package notedetails

import app.note.Group
import app.note.Note

data class GroupWithNotes(
    val group: Group,
    val notes: List<Note>
)
