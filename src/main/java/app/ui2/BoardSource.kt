package app.ui2

import androidx.fragment.app.Fragment
import app.shape.MathUtils
import java.io.IOException

/**
 * The camera permission check of the BoardSource helper bag (the rest waits in BoardSourceRest).
 */
abstract class BoardSource {
    @Throws(IOException::class)
    abstract fun write(buffer: ByteArray?, offset: Int, count: Int)

    companion object {
        /**
         * Checks whether the camera permission is granted.
         */
        fun hasCameraPermission(fragment: Fragment): Boolean {
            return MathUtils.hasPermission(
                fragment.requireContext(),
                "android.permission.CAMERA"
            )
        }
    }
}
