/*
 * Declares the callbacks a group sends about its attachment, layout, bounds and notes.
 */
package app.board.layout

/** Listener of group and note events. */
interface GroupListener {
    fun onGroupAttached(group: NoteGroup) {}
    fun onGroupDetached(group: NoteGroup) {}
    fun onGroupCollapsed(group: NoteGroup) {}
    fun onGroupExpanded(group: NoteGroup) {}
    fun onGroupBoundsChanged(group: NoteGroup) {}
    fun onLayoutTypeChanged(group: NoteGroup) {}
    /**
     * This is the only callback without an empty default body, so every implementation must
     * provide it.
     */
    fun onGroupUpdated(group: NoteGroup)
    fun onNoteAdded(group: NoteGroup, note: OverlayController) {}
    fun onGroupNoteChanged(group: NoteGroup, note: OverlayController) {}
    fun onNoteRemoved(group: NoteGroup, note: OverlayController) {}
}
