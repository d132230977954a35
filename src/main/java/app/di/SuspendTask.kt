/*
 * Runs one of four kinds of suspending work, picked by an integer mode, using untyped slots that
 * each branch casts to the types it needs. A caller that passes the wrong types for a mode fails
 * with a ClassCastException only when invoke runs. Every branch returns Unit except the rendering
 * branch, which returns the new bitmap.
 */
package app.di

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.LinearLayoutManager
import app.callback3.RetryAction
import app.drawing.NoteLayer
import app.geo.SizeClass
import app.noteeditor.NoteEditorBinding
import app.sync.DispatchWrapper
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.MainActivity
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import com.quaranix.postit.persistence.settings.shouldShowWhatsNew

/**
 * Suspending work chosen by [mode]: 1 scrolls the note size list to the selected size, 2 renders a
 * layer into a bitmap, 3 reports a retry, and any other mode hides the splash screen and checks for
 * app updates. [p1] and [p2] hold the objects the work needs, [p3] and [p4] its numbers.
 */
class SuspendTask(private val mode: Int, private val p1: Any?, private val p2: Any?, private val p3: Any?, private val p4: Any?) {
    suspend operator fun invoke(): Any {
        return when (mode) {
            1 -> {
                val binding = p2 as NoteEditorBinding
                val rv = binding.sizeList
                val fragment = p1 as NoteEditorFragment
                val adapter = fragment.sizeAdapter
                // indexOf gives -1 when the selected size is not in the list.
                val index = adapter.sizes.indexOf(adapter.selectedSize)
                // Takes half the space the first laid-out child leaves free. For example, a list
                // 1080 wide with a 300-wide child gives (1080 - 300) / 2 = 390, which centers
                // items of that width; with no child laid out the padding is half the list width.
                val horizontalPadding = (rv.width - (rv.getChildAt(0)?.width ?: 0)) / 2
                (rv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, horizontalPadding)
                ViewGeometry.g(rv)
                // Focus moves to the scrolled-to item only when the list already holds focus, so a
                // focus elsewhere is left alone.
                if (rv.findFocus() != null) {
                    rv.D(index)?.itemView?.requestFocus()
                }
                Unit
            }
            2 -> {
                val sizeClass = p1 as SizeClass
                val layer = p2 as NoteLayer
                val w = p3 as Int
                val h = p4 as Int
                // ARGB_8888 keeps alpha, so the areas the rotated layer does not cover stay
                // transparent.
                val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // Canvas transforms apply to drawing in reverse order: the layer is shifted so its
                // center sits at the origin, rotated, moved to the center of the size class, then
                // scaled from size-class units to the w by h pixels.
                canvas.scale(w / sizeClass.size.width, h / sizeClass.size.height)
                canvas.translate(sizeClass.size.width / 2f, sizeClass.size.height / 2f)
                // The layer's rotation is read as radians and converted, since Canvas.rotate takes
                // degrees.
                canvas.rotate(Math.toDegrees(layer.rotation.toDouble()).toFloat())
                canvas.translate(-layer.sizeClass.size.width / 2f, -layer.sizeClass.size.height / 2f)
                layer.drawLayer.draw(canvas)
                bitmap
            }
            3 -> {
                (p1 as RetryAction).onRetry(p4 as Int, p2 as Throwable)
                Unit
            }
            else -> {
                val activity = p1 as MainActivity
                val previous = p2 as DispatchWrapper
                val dialogShown = activity.supportFragmentManager.findFragmentByTag("whats_new") != null
                // Suspends until the current settings are available, before the splash screen is
                // touched.
                val settings = activity.settingsRepository.awaitCurrent()
                // When the dialog is already showing or is due to show, the splash goes away at
                // once; otherwise it fades over 300 ms and is removed in the end action.
                if (dialogShown || settings.shouldShowWhatsNew) {
                    previous.target.removeSplashScreen()
                } else {
                    previous.target.splashScreenView.animate()
                        .alpha(0f)
                        .setDuration(300)
                        .withEndAction { previous.target.removeSplashScreen() }
                }
                // The update check runs after the splash handling in both branches.
                val update = activity.appUpdate.get()
                val manager = update.manager
                update.updateInfo.c(ra.i_2.a) { info -> update.onUpdateInfo(manager, info) }
                Unit
            }
        }
    }
}
