package app.transition

import android.transition.TransitionValues

/** Records [value] under [key] among the values a transition captured for its view. */
fun TransitionValues.putValue(key: String, value: Any) {
    values[key] = value
}
