/*
 * Keeps the note editor and its text toolbar visually continuous while the soft keyboard slides in
 * or out. onPrepare records the editor's drawn width and centre and the toolbar's y before the
 * layout changes. onStart runs after layout and scales and shifts the views back to those recorded
 * positions. onProgress then interpolates from there to the new layout by the animation's
 * fraction, and onEnd sets the final values. The fields carry state from one call to the next, so
 * the calls must come in this order for a single animation.
 */
package app.noteeditor

import android.graphics.RectF
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import appsupport.isWithin
import appsupport.lerp
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.feature.noteeditor.NoteEditorView
import com.quaranix.postit.feature.noteeditor.TextToolsView
import padding.scale

internal class ImeAnimationCallback(
    private val noteEditorView: NoteEditorView, private val textToolsView: TextToolsView,
) : WindowInsetsAnimation.Callback(WindowInsetsAnimation.Callback.DISPATCH_MODE_STOP) {
    private val viewBounds = RectF()
    private var startTranslationY = 0f
    private var startWidth = 0f
    private var startCenterY = 0f
    private var targetWidth = 0f
    private var originalX = 0f
    private var originalY = 0f
    private var prepareY = 0f
    override fun onPrepare(animation: WindowInsetsAnimation) {
        ViewGeometry.getDrawnBounds(noteEditorView, viewBounds)
        startWidth = viewBounds.width()
        startCenterY = viewBounds.centerY()
        prepareY = textToolsView.y
    }

    override fun onStart(
        animation: WindowInsetsAnimation, bounds: WindowInsetsAnimation.Bounds
    ): WindowInsetsAnimation.Bounds {
        if (animation.typeMask != WindowInsets.Type.ime()) return bounds
        ViewGeometry.getDrawnBounds(noteEditorView, viewBounds)
        originalX = noteEditorView.scale
        // Scale and shift back so the editor starts from where it was before the layout change
        targetWidth = if (viewBounds.width().isWithin(0.0f, 1E-6f)) {
            noteEditorView.scale
        } else {
            // Example: a drawn width of 800 before and 600 after, at scale 1, gives 800 × 1 / 600
            // ≈ 1.33, so the editor first appears as wide as before. A new width at or near zero
            // keeps the current scale instead of dividing by it.
            startWidth * originalX / viewBounds.width()
        }
        startTranslationY = startCenterY - viewBounds.centerY()
        noteEditorView.translationY = startTranslationY
        noteEditorView.scale = targetWidth
        originalY = textToolsView.y
        textToolsView.y = prepareY
        return bounds
    }

    override fun onProgress(
        insets: WindowInsets, runningAnimations: MutableList<WindowInsetsAnimation>,
    ): WindowInsets {
        // Only the IME animation drives the views. Insets from other animations pass through
        // unchanged.
        val animation = runningAnimations.firstOrNull { it.typeMask == WindowInsets.Type.ime() } ?: return insets
        val fraction = animation.interpolatedFraction
        noteEditorView.translationY = lerp(
            startTranslationY, 0f, fraction
        )
        noteEditorView.scale = lerp(targetWidth, originalX, fraction)
        textToolsView.y = lerp(prepareY, originalY, fraction)
        return insets
    }

    override fun onEnd(animation: WindowInsetsAnimation) {
        if (animation.typeMask != WindowInsets.Type.ime()) return
        noteEditorView.translationY = 0.0f
        noteEditorView.scale = originalX
        textToolsView.y = originalY
    }
}
