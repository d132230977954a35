package com.quaranix.postit.feature.productlisting.ui

import android.view.View

/**
 * Click listener that runs one of several actions, chosen by [id], on [receiver] and [argument].
 */
class ProductListingClickListener(
    @JvmField val receiver: Any?,
    @JvmField val id: Int,
    @JvmField val argument: Any?
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Each id fixes the runtime types of receiver and argument; a mismatch throws a
        // ClassCastException on click.
        when (id) {
            0 -> {
                ProductListingAdapter.onNotesClicked(
                    receiver as ProductListingViewHolder.Notes,
                    argument as ProductListingAdapter,
                    view
                )
            }
            1 -> {
                ProductListingAdapter.onContactClicked(
                    receiver as ProductListingViewHolder.Contact,
                    argument as ProductListingAdapter,
                    view
                )
            }
            // A Miro team row: the team is chosen.
            5 -> (receiver as app.miro.export.MiroTeamViewHolder).onTeamClick(argument as app.miro.export.MiroTeam)
            // A swatch of the note editor's colour picker: its colour is picked and committed as when a touch lifts on it.
            9 -> (receiver as com.quaranix.postit.feature.noteeditor.NoteColorPickerView).run {
                val color = argument as app.content.NoteColor
                setSelectedColor(color)
                // setActiveIndex requires a stroke in progress, so one is started here unless it is
                // already running; the check below enforces this.
                if (!colorPickerState.drawing) colorPickerState.startStroke()
                check(colorPickerState.drawing)
                colorPickerState.setActiveIndex(color.colorInt)
                // The stroke is closed and the picker hidden only after the colour is applied.
                finishSelection()
            }
            // A tool of the note editor's tools row: it is picked, or put away when it was the picked one.
            10 -> (receiver as com.quaranix.postit.feature.noteeditor.ToolsView).run {
                selectTool(if (selectedTool != argument) argument as app.noteeditor.AbstractParcelable else null)
            }
            // A group row of the export review list: the group at its position expands or collapses.
            12 -> (receiver as (Int) -> Unit)((argument as app.export3.ExportGroupViewHolder).bindingAdapterPosition)
            // A note row's edit or add-text button: the note's text is edited.
            13 -> (receiver as (app.board.NoteRecord) -> Unit)((argument as app.export3.ExportNoteViewHolder).item!!.note)
        }
    }
}
