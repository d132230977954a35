/*
 * Applies a picked text tool item to the toolbar, with type choosing which button changes. Type 0
 * finds the style item with the same id and sets the font button icon from a fixed font-id table.
 * Any other type parses the id as a BulletStyle and updates the list button's icon and checked
 * state.
 */
package app.noteeditor

import app.analytics.BulletStyle
import com.quaranix.postit.R
import com.quaranix.postit.feature.noteeditor.TextToolsView

class TextToolsItemHandler(
    private val view: TextToolsView,
    private val type: Int,
) : (NoteListItem) -> Unit {
    override fun invoke(item: NoteListItem) {
        when (type) {
            0 -> {
                // If no style item matches the id, nothing changes.
                view.styleItems
                    .firstOrNull { it.id == item.id }
                    ?.let { font ->
                        val icon =
                            when (font.id) {
                                "caveat" -> R.drawable.ic_font_caveat
                                "roboto-slab" -> R.drawable.ic_font_roboto_slab
                                "kalam" -> R.drawable.ic_font_kalam
                                "permanent-marker" -> R.drawable.ic_font_permanent_marker
                                "noto-sans" -> R.drawable.ic_font_noto
                                else -> throw IllegalArgumentException("Unknown icon for font ${font.id}")
                            }
                        view.binding.fontButton.setIconResource(icon)
                    }
            }

            else -> {
                // valueOf throws when the id is not a BulletStyle name.
                val type = BulletStyle.valueOf(item.id)
                val listType = view.listTypes[type]

                view.binding.listButton.let { button ->
                    button.setIconResource(listType?.icon ?: R.drawable.ic_list_number)
                    button.refreshCheckedState(!view.listTypes.containsKey(type))
                    // The button ends up checked only when listTypes contains the style.
                    button.setChecked(view.listTypes.containsKey(type))
                }
            }
        }
    }
}
