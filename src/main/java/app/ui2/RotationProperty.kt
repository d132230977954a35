package app.ui2

import android.graphics.Camera
import android.util.FloatProperty

/**
 * Sets a FallingPiece's rotation in radians and rebuilds its 3D matrix.
 */
class RotationProperty(name: String): FloatProperty<Any?>(name) {
    override fun get(obj: Any?): Float {
        return (obj as FallingPiece).rotation
    }
    override fun setValue(obj: Any?, value: Float) {
        obj as FallingPiece
        val config = obj.config
        // An unchanged value skips the camera work.
        if (value == obj.rotation) {
            return
        }
        // Store rotation
        obj.rotation = value
        // Rotate the shared camera about all three axes and take its matrix
        val camera: Camera = config.camera
        // save and restore keep the shared camera unrotated for the next piece that uses it.
        camera.save()
        val degrees = Math.toDegrees(value.toDouble()).toFloat()
        camera.rotate(degrees, degrees, degrees)
        camera.getMatrix(obj.matrix)
        camera.restore()
    }
    companion object {
        val ROTATION = RotationProperty("rotation")
    }
}
