package app.board4

/**
 * Decides whether the toolbar should be shown.
 */
class ToolbarVisibilityCheck
{
    // The selection is always shown; otherwise editing shows it even when obscured.
    operator fun invoke(isObscured: Boolean, note: NoteBase, editingContent: Boolean): Boolean =
        if (note == NoteSelection) true else editingContent || !isObscured
}
