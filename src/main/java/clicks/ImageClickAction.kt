package clicks

import android.view.View
import com.quaranix.postit.feature.whatsnew.WhatsNewFragment

/** Click action of an image; kind 2 is the what's-new footer image, which gives a short bounce. */
class ImageClickAction(
    private val image: View,
    private val fragment: WhatsNewFragment,
    private val root: View,
    private val kind: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (kind) {
            else -> image.animate().scaleX(1.2f).scaleY(1.2f).setDuration(120L)
                .withEndAction { image.animate().scaleX(1f).scaleY(1f).setDuration(120L) }
        }
    }
}
