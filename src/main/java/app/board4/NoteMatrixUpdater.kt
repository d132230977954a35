/*
 * Animates a note view's transform back to identity. On every frame it reads the current matrix,
 * moves each of the nine values toward the identity value by the animated fraction, and writes the
 * result into the note's transform before redrawing.
 */
package app.board4

import android.animation.ValueAnimator
import android.graphics.Matrix
import app.math.MathUtils

class NoteMatrixUpdater(
    val matrix: Matrix,
    val sourceValues: FloatArray,
    val targetValues: FloatArray,
    val noteView: NoteView
): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val fraction = animation.animatedFraction
        matrix.getValues(sourceValues)
        val m = targetValues
        // At fraction 0.5 a scale of 2 becomes 1.5; at fraction 1 every entry reaches identity.
        m[0] = MathUtils.lerp(sourceValues[0], 1f, fraction)
        m[1] = MathUtils.lerp(sourceValues[1], 0f, fraction)
        m[2] = MathUtils.lerp(sourceValues[2], 0f, fraction)
        m[3] = MathUtils.lerp(sourceValues[3], 0f, fraction)
        m[4] = MathUtils.lerp(sourceValues[4], 1f, fraction)
        m[5] = MathUtils.lerp(sourceValues[5], 0f, fraction)
        m[6] = MathUtils.lerp(sourceValues[6], 0f, fraction)
        m[7] = MathUtils.lerp(sourceValues[7], 0f, fraction)
        m[8] = MathUtils.lerp(sourceValues[8], 1f, fraction)
        noteView.transformMatrix.setValues(m)
        noteView.invalidate()
    }
}
