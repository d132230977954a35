package views

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView

/** Runs [block] on this view after each layout pass of its tree. */
fun <T : View> T.doOnGlobalLayout(block: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener { block() })
}

/**
 * The topmost descendant under ([x], [y]) (in this view's coordinates), at most [depth] levels
 * down, for which [predicate] holds; null when there is none.
 */
fun ViewGroup.findViewUnder(x: Float, y: Float, depth: Int, predicate: (View) -> Boolean): View? {
    val bounds = Rect()
    for (index in childCount - 1 downTo 0) {
        val child = getChildAt(index)
        if (child.visibility != View.VISIBLE) continue
        child.getHitRect(bounds)
        if (!bounds.contains(x.toInt(), y.toInt())) continue
        if (depth > 1 && child is ViewGroup) {
            child.findViewUnder(x - child.left + child.scrollX, y - child.top + child.scrollY, depth - 1, predicate)?.let { return it }
        }
        if (predicate(child)) return child
    }
    return null
}

/** The toolbar draws under the status bar, padded by it; [consume] keeps the insets from views below. */
fun Toolbar.setUpEdgeToEdge(consume: Boolean) {
    val top = paddingTop
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(view.paddingLeft, top + bars.top, view.paddingRight, view.paddingBottom)
        if (consume) WindowInsetsCompat.CONSUMED else insets
    }
}

/** The list draws under the navigation bar, padded by it; with [scroll] its content scrolls under it. */
fun RecyclerView.setUpEdgeToEdge(scroll: Boolean) {
    val bottom = paddingBottom
    clipToPadding = !scroll
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom + bars.bottom)
        insets
    }
}

fun Context.showToast(textRes: Int) {
    Toast.makeText(this, textRes, Toast.LENGTH_SHORT).show()
}
