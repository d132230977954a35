package uibase

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Runs [onResult] whenever a screen shown in this fragment's child manager sets a result under
 * [resultCode]; registered when the fragment is created, so it is in place again after recreation.
 */
fun Fragment.fragmentResult(onResult: () -> Unit, resultCode: Int) {
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            childFragmentManager.setFragmentResultListener(resultCode.toString(), this@fragmentResult) { _, _ -> onResult() }
        }
    })
}
