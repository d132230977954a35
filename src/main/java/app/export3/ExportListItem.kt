package app.export3

import com.melsanor.apputils.recyclerview.DiffableItem

/**
 * Base for export list rows; subclasses decide identity through isSameItem.
 */
sealed class ExportListItem : DiffableItem<ExportListItem> {

    /** Always false: contents are never treated as unchanged. */
    final override fun hasSameContents(other: ExportListItem): Boolean = false
}
