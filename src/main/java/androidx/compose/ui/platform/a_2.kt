package androidx.compose.ui.platform

import android.content.Context

/**
 * R8 lambda group in this package; the kind selects the body. Kind 3 is a route mapper that
 * ignores the caller's input and always hands on [value].
 */
class a_2(val kind: Int, val value: Any?) : (Context, Any?) -> Any? {
    override fun invoke(context: Context, input: Any?): Any? = value
}
