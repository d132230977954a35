package app.capture4

import android.content.Context
import android.widget.Toast

/**
 * Shows each text it is given as a short toast (the debug analytics log). Called on the main
 * thread only.
 */
class ToastSink(private val context: Context) {

    fun emit(text: CharSequence) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
