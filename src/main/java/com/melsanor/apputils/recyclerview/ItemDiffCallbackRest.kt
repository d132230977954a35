package com.melsanor.apputils.recyclerview

import app.export3.ChangeSource
import app.export3.ExportListItem

/**
 * The branch of ItemDiffCallback.payloadFor for the export review list (app/export3), which is not in
 * the build yet; move it back into ItemDiffCallback as that screen lands.
 */
internal fun ItemDiffCallback.payloadForRest(oldItem: Any, newItem: Any): Any? {
	when (kind) {
			else -> {
				oldItem as DiffableItem<Any>
				newItem as DiffableItem<Any>
				// These casts only check types; any mismatch throws before the rebind payload is
				// returned.
				val changeSource = owner as ChangeSource
				oldItem as ExportListItem
				newItem as ExportListItem

				return BaseRecyclerAdapter.PAYLOAD_REBIND
			}
	}
}
