package fonts

import app.content.FontChoice
import app.content.Typefaces

/** The typeface with [id], or the default one (kalam) for an id it doesn't know. */
fun Typefaces.findOrDefaultById(id: String): FontChoice = getTypeface(id) ?: kalam
