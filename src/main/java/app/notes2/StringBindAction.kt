package app.notes2

import app.adapter.TextColumnAdapter
import app.cash.sqldelight.db.SqlPreparedStatement
import app.content.ParcelableUuid2

internal class StringBindAction(private val SelectedObject: GroupDao, private val isEstimatedModeActive: ParcelableUuid2, private val kind: Int) : Function1<Any,Unit> {

	override fun invoke(p1: Any) {
		when(this.kind) {
			0 -> {
				p1 as SqlPreparedStatement
				// The uuid is encoded to text through the adapter and bound to parameter index 0;
				// the cast throws if the adapter returns a non-String.
				p1.bindString(0, (this.SelectedObject.sessionHelper.uuidAdapter as TextColumnAdapter).encode(this.isEstimatedModeActive) as String)
			}
			else -> {
				// Same as kind 0, so any kind binds the same value.
				p1 as SqlPreparedStatement
				p1.bindString(0, (this.SelectedObject.sessionHelper.uuidAdapter as TextColumnAdapter).encode(this.isEstimatedModeActive) as String)
			}
		}
	}

}
