/*
 * Gives each note colour the string resource of its display label, for showing colours by name in
 * the default note colour list.
 */
package app.identity

import app.content.NoteColor
import com.quaranix.postit.R

/** The string resource naming this colour in the default note colour list. */
internal fun NoteColor.label(): Int = when (this) {
    // With no else branch, this when stops compiling once a NoteColor entry is added without a
    // label here; MMM_YELLOW takes the canary-yellow string.
    NoteColor.MMM_YELLOW -> R.string.noteColor_canaryYellow_label
    NoteColor.NEON_ORANGE -> R.string.noteColor_neonOrange_label
    NoteColor.POPPY -> R.string.noteColor_poppy_label
    NoteColor.NEON_PINK -> R.string.noteColor_neonPink_label
    NoteColor.POWER_PINK -> R.string.noteColor_powerPink_label
    NoteColor.AQUA_SPLASH -> R.string.noteColor_aquaSplash_label
    NoteColor.MEDITERRANEAN_BLUE -> R.string.noteColor_mediterraneanBlue_label
    NoteColor.LIME -> R.string.noteColor_lime_label
    NoteColor.WHITE -> R.string.noteColor_white_label
    NoteColor.CHARCOAL -> R.string.noteColor_charcoal_label
}
