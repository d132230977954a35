/*
 * Animation property for a FallingPiece's rotation. Setting it stores the angle in radians and
 * rebuilds the piece's matrix by turning the drawable's shared Camera by the same number of
 * degrees about x, y and z.
 */
package app.ui2

import android.graphics.Camera
import android.util.FloatProperty

class RotationProperty(name: String): FloatProperty<Any?>(name) {
    override fun get(piece: Any?): Float {
        return (piece as FallingPiece).rotation
    }
    override fun setValue(piece: Any?, value: Float) {
        piece as FallingPiece
        val config = piece.config
        if (value == piece.rotation) {
            return
        }
        // Store rotation
        piece.rotation = value
        // Rotate the shared camera about all three axes and take its matrix
        val camera: Camera = config.camera
        // save and restore return the shared camera to its prior state, so one piece's rotation
        // does not carry into the next piece's matrix.
        camera.save()
        val degrees = Math.toDegrees(value.toDouble()).toFloat()
        camera.rotate(degrees, degrees, degrees)
        camera.getMatrix(piece.matrix)
        camera.restore()
    }
    companion object {
        val ROTATION = RotationProperty("rotation")
    }
}
