/*
 * Computes a reduced display size for loading a crop image and gives coroutines launched from this
 * object a main-thread context. Width and height are the screen's pixel size divided by its
 * density when the density is above 1. For example, 1080x1920 pixels at density 3 gives 360x640.
 * The view is held only weakly.
 */
package app.callbacks

import android.content.Context
import android.net.Uri
import com.canhub.cropper.CropImageView
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class CropBitmapLoader(val context: Context, view: CropImageView, val uri: Uri) :
    CoroutineScope {
    val viewRef = WeakReference(view)
    var scope: Job = Job()

    /**
     * Display size scaled down by the screen density.
     */
    val width: Int
    val height: Int

    init {
        val displayMetrics = view.resources.displayMetrics
        val options =
            displayMetrics.run { if (density > 1) 1.0 / density else 1.0 }
        width = (displayMetrics.widthPixels * options).toInt()
        height = (displayMetrics.heightPixels * options).toInt()
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + scope

}
