package app.naming

import android.content.Context
import app.geo.AbstractId
import app.notes2.BoardQueries
import com.quaranix.postit.R

/**
 * The default name for a new board of [userId]: the plain default name, or the first "name N"
 * (from 2 up) that none of the user's boards has yet.
 */
fun BoardQueries.uniqueBoardName(context: Context, userId: AbstractId?): String {
    val baseName = context.getString(R.string.capturePreview_defaultBoardName_label)
    var name = baseName
    var number = 1
    while (selectByName(name, userId).executeAsOne()) {
        number++
        name = "$baseName $number"
    }
    return name
}
