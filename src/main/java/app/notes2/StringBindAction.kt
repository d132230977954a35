package app.notes2

import app.cash.sqldelight.db.SqlPreparedStatement
import app.content.ParcelableUuid2

internal class StringBindAction(private val SelectedObject: GroupDao, private val isEstimatedModeActive: ParcelableUuid2, private val kind: Int) : Function1<Any,Unit> {

	override fun invoke(p1: Any) {
		when(this.kind) {
			0 -> {
				p1 as SqlPreparedStatement
				// The uuid is bound in its stored string form to parameter index 0.
				p1.bindString(0, this.isEstimatedModeActive.toString())
			}
			else -> {
				// Same as kind 0, so any kind binds the same value.
				p1 as SqlPreparedStatement
				p1.bindString(0, this.isEstimatedModeActive.toString())
			}
		}
	}

}
