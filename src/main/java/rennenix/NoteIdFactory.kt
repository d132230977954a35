/*
 * Exposes NoteId's String constructor as a function value named instance.
 */
package rennenix

import app.geo.NoteId

object NoteIdFactory {

    val instance : (String) -> NoteId = ::NoteId
}
