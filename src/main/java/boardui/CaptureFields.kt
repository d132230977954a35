package boardui

import android.view.View
import app.board.layout.Bounds

/** Fixed measures of the board's views: group padding (mm) and the measure spec of its children. */
object CaptureFields {
    /** Room around a group's notes, in mm, inside the group's frame view. */
    val groupPadding = Bounds(3f, 3f, 3f, 3f)

    /** Room the board keeps around its groups, in mm: the groups' own padding. */
    val margins: Bounds = groupPadding

    /** Note views and the board size themselves from their frames, so their spec is unspecified. */
    val noteMeasureSpec: Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

    val measureSpec: Int = noteMeasureSpec
}
