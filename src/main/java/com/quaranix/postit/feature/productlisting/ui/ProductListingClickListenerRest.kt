/*
 * Handles click kinds 2 and up for the product listing's click listener. Each id decides what the
 * receiver and the argument are cast to, and the click then goes to a row callback, analytics and
 * view-model state, a coroutine, or a tool selection. The casts are unchecked, so a receiver or
 * argument of the wrong type for its id throws ClassCastException. Ids without their own branch,
 * such as 9, fall to the else branch and are handled as a note selection.
 */
package com.quaranix.postit.feature.productlisting.ui

import android.view.View
import android.widget.ImageView
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import com.quaranix.postit.feature.noteeditor.ToolsView
import dialogs.ActionDialog
import dialogs.BaseDialog
import drawing.BlackPen
import drawing.BluePen
import drawing.DrawingTool
import drawing.Eraser
import drawing.GreenPen
import drawing.RedPen
import app.export3.ExportGroupViewHolder
import app.export3.ExportNoteViewHolder
import fontpicker.TypefaceSelectedAction
import grouping.GroupToggleAction
import kotlinx.coroutines.launch
import galbevel.LinkedAccountViewHolder
import galbevel.LinkedServiceViewHolder
import galbevel.GalbeVelAdapter
import app.flow.LucidFolder
import app.flow.LucidFolderViewHolder
import miro.MiroDialogClickListener
import app.miro.export.MiroTeam
import app.miro.export.MiroTeamViewHolder
import notes.NoteSelectedAction
import app.notes.ui.NoteSizeAdapter
import app.notes.ui.NoteSizeViewHolder
import app.work.tasks.AppSuspendTask
import app.identity.RadioTypefaceViewHolder

/** ProductListingClickListener's kinds 2 and up (other screens' rows, waiting on their parts). */
internal fun productListingClickRest(receiver: Any?, id: Int, argument: Any?, view: View) {
        when (id) {
            2 -> {
                val holder = receiver as LucidFolderViewHolder
                val folder = argument as LucidFolder
                holder.onFolderClick.invoke(folder)
            }
            3 -> {
                val adapter = receiver as GalbeVelAdapter
                val holder = argument as LinkedAccountViewHolder
                adapter.onAccountClick.invoke(holder.linkedAccount)
            }
            4 -> {
                val adapter = receiver as GalbeVelAdapter
                val holder = argument as LinkedServiceViewHolder
                adapter.onServiceClick.invoke(holder.serviceType)
            }
            5 -> {
                val holder = receiver as MiroTeamViewHolder
                val team = argument as MiroTeam
                holder.onTeamClick.invoke(team)
            }
            6 -> {
                val holder = receiver as RadioTypefaceViewHolder
                val action = argument as TypefaceSelectedAction
                // Ignore clicks on a holder that is no longer bound
                if (holder.bindingAdapterPosition >= 0) {
                    action.invoke(holder.typeface)
                }
            }
            7 -> {
                val fragment: BaseFragment = receiver as NoteDetailsFragment
                val clickedView = argument as View
                // The task runs in the fragment's startedScope, so it is cancelled along with that
                // scope.
                fragment.startedScope.launch(block = AppSuspendTask(fragment, clickedView, null, 3))
            }
            8 -> {
                val dialog: BaseDialog = receiver as ActionDialog
                (argument as MiroDialogClickListener).onClick(view)
                dialog.close(1)
            }
            10 -> {
                val toolsView = receiver as ToolsView
                val tool = argument as DrawingTool
                // Tapping the selected tool again deselects it
                val newTool = if (toolsView.selectedTool != tool) tool else null
                val fragment = toolsView.listener
                if (fragment != null) {
                    // This only logs analytics. The selection itself is applied below, from
                    // newTool.
                    when (tool) {
                        BlackPen -> fragment.analytics.logPenSelected("Black")
                        RedPen -> fragment.analytics.logPenSelected("Red")
                        GreenPen -> fragment.analytics.logPenSelected("Green")
                        BluePen -> fragment.analytics.logPenSelected("Blue")
                        Eraser -> fragment.analytics.logEraserSelected()
                    }
                    // The slider follows newTool, not the tapped tool. For example, tapping Red
                    // while Red is selected gives newTool null, which clears slider.tool and hides
                    // the slider.
                    val slider = fragment.binding.brushSizeSlider
                    // The slider is refreshed only when its tool actually changes, so it is not
                    // redrawn for nothing.
                    if (slider.tool != newTool) {
                        slider.tool = newTool
                        slider.refresh()
                    }
                    // The visibility animation starts only if the slider is not already in the
                    // target state, so a running animation is not restarted.
                    if (slider.tool == null) {
                        if (slider.visibility != View.GONE) {
                            slider.animateVisibility(View.GONE, true)
                        }
                    } else if (slider.visibility != View.VISIBLE) {
                        slider.animateVisibility(View.VISIBLE, true)
                    }
                }
                // This runs even when there is no listener, so the selection changes without
                // analytics or slider updates.
                toolsView.selectTool(newTool)
            }
            11 -> {
                val adapter = receiver as NoteSizeAdapter
                val holder = argument as NoteSizeViewHolder
                val fragment = adapter.fragment
                val sizeClass = holder.sizeClass
                // The tap count goes up on every tap, including a tap on the size that is already
                // selected.
                fragment.viewModel.noteSizeTapCount++
                fragment.analytics.logNoteSizeTapped(sizeClass)
                fragment.viewModel.selectedNoteSize.value = sizeClass
            }
            12 -> {
                val action = receiver as GroupToggleAction
                val holder = argument as ExportGroupViewHolder
                // rotationBy adds to the icon's current rotation, so each toggle turns the arrow
                // another half turn.
                action.invoke(holder.group.details.id)
                (holder.binding.expandIcon as ImageView).animate().rotationBy(180.0f)
            }
            else -> {
                // The note is taken from the bound holder at click time and passed on as its
                // details.
                val action = receiver as NoteSelectedAction
                val note = (argument as ExportNoteViewHolder).note
                action.invoke(note.details)
            }
        }
}
