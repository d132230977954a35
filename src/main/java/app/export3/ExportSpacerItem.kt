/*
 * The single spacer entry of the export list; it matches only itself.
 */
package app.export3

object ExportSpacerItem : ExportListItem() {
    override fun isSameItem(other: ExportListItem): Boolean = other is ExportSpacerItem
}
