package notedetails

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the notes of the note details carousel: each note keeps [horizontalMargin] on both sides,
 * and neighbours at least [minSpacing], at most [maxSpacing] apart.
 */
class CarouselItemDecoration(
    private val minSpacing: Float,
    private val maxSpacing: Float,
    private val horizontalMargin: Int,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val offset = horizontalMargin.toFloat().coerceIn(minSpacing / 2, maxSpacing / 2).toInt()
        outRect.set(offset, 0, offset, 0)
    }
}
