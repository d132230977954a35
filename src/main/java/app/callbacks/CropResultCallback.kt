/*
 * Passes an activity result into the crop activity: in Main mode the input is a nullable Uri, and
 * otherwise it is a Boolean that decides whether the activity's s is used.
 */
package app.callbacks

import android.net.Uri
import androidx.activity.result.b_2
import com.canhub.cropper.CropImageActivity

/**
 * Handles the crop activity's image results; [mode] selects a picked image or a taken picture.
 */
class CropResultCallback(
    val activity: CropImageActivity,
    val mode: Int
) : b_2 {

    override fun a(input: Any?) {
        when (mode) {
            Main -> {
                val uri: Uri? = input as Uri?

                activity.apply {
                    // A null uri goes to f instead of being stored in o.
                    if (uri == null) {
                        f()
                    } else {
                        o = uri
                        q?.i(uri)
                    }
                }
            }

            else -> if (input as Boolean) {
                // Only a true input reaches here, and a null s ends in f just as a false input or
                // a null uri in Main mode does.
                when (val uri = activity.s) {
                    null -> { activity.f() }
                    else -> {
                        activity.o = uri
                        activity.q?.i(uri)
                    }
                }
            } else {
                activity.f()
            }

        }
    }

    companion object {
        const val Main = 0
    }
}
