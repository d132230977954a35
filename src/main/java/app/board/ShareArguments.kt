/*
 * Holds the items to share and an optional chooser title; an empty target list throws
 * IllegalArgumentException.
 */
package app.board

data class ShareArguments(
    val targets: List<ExportItem>,
    val title: CharSequence?
) {
    /**
     * First-plus-rest form, which cannot build an empty list.
     */
    constructor(first: ExportItem, rest: Array<ExportItem>, title: CharSequence?) : this(
        listOf(first, *rest),
        title
    )

    init {
        require(targets.isNotEmpty())
    }

    override fun toString(): String = "Arguments(targets=$targets, title=$title)"
}
