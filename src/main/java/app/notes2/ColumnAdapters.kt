/*
 * Exposes the given text column adapter unchanged, whatever kind is passed.
 */
package app.notes2

import app.adapter.TextColumnAdapter

internal class ColumnAdapters(isEstimatedModeActive: TextColumnAdapter, kind: Int) {

	val adapter = when(kind){
		1 -> isEstimatedModeActive
		else -> isEstimatedModeActive
	}

}
