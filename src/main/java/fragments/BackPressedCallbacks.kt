package fragments

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A back-press callback of this fragment, registered with its activity once the fragment is created
 * and removed with it; it starts disabled.
 */
fun Fragment.addBackPressedCallback(onBackPressed: OnBackPressedCallback.() -> Unit): OnBackPressedCallback {
    val callback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = onBackPressed()
    }
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            lifecycle.removeObserver(this)
            requireActivity().onBackPressedDispatcher.addCallback(this@addBackPressedCallback, callback)
        }
    })
    return callback
}
