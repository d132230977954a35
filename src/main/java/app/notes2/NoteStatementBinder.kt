/*
 * Carries one note's values and, when invoked with a statement, binds them into parameter slots 0
 * to 5 in a fixed order that must match the statement's parameters.
 */
package app.notes2

import app.geo.ResourceId
import app.geo.NoteId
import app.geo.SizeClass
import sql.SqlStatement

// Binds a note's image, size class, position and rotation, keyed by its uuid.
class NoteStatementBinder(
	val database: NoteDao,
	val contentImageUuid: ResourceId,
	val sizeClass: SizeClass,
	val centerX: Float,
	val centerY: Float,
	val rotation: Float,
	val uuid: NoteId
	): (SqlStatement) -> Unit {
	override fun invoke(statement: SqlStatement) {
		// The two ids are encoded through the p and o encoders of database.liveNotes instead of
		// being bound directly.
		statement.bindString(0, database.liveNotes.p.encode(contentImageUuid))
		statement.bindString(1, sizeClass.value)
		// Float values are widened to Double for bindDouble, which loses no precision.
		statement.bindDouble(2, centerX.toDouble())
		statement.bindDouble(3, centerY.toDouble())
		statement.bindDouble(4, rotation.toDouble())
		statement.bindString(5, database.liveNotes.o.encode(uuid))
	}
}
