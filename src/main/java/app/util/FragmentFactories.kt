package app.util

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory

/** Argument key under which a screen's input is kept (read back by app.fragment.requireArgs). */
const val NAV_ARGS_KEY = "com.melsanor.apputils.android.fragment.contract:input"

/** Result key of the bundle that a screen sets as its fragment result (app.fragment.resultCallbacks). */
const val NAV_RESULT_KEY = "com.melsanor.apputils.android.fragment.contract:result"

/**
 * A factory that builds the fragment class with the input as its arguments and reads its result
 * from the fragment result bundle.
 */
fun <I, O> fragmentFactory(fragmentClass: Class<out Fragment>): FragmentFactory<I, O> = object : FragmentFactory<I, O> {
    override fun createFragment(input: I): Fragment =
        fragmentClass.getDeclaredConstructor().newInstance().apply {
            arguments = bundleOf(NAV_ARGS_KEY to input as Parcelable?)
        }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun parseResult(bundle: Bundle): O = bundle.getParcelable<Parcelable>(NAV_RESULT_KEY) as O
}

/** The input a factory put into [fragment]'s arguments, or null when it was built without one. */
@Suppress("DEPRECATION")
fun fragmentInput(fragment: Fragment): Parcelable? = fragment.arguments?.getParcelable(NAV_ARGS_KEY)

/** Sets [result] as [this] screen's result, under the request key its launcher gave it. */
fun Fragment.setFragmentResult(result: Parcelable) {
    val requestKey = checkNotNull(arguments?.getString("com.melsanor.apputils.android.fragment.contract:requestKey"))
    parentFragmentManager.setFragmentResult(requestKey, bundleOf(NAV_RESULT_KEY to result))
}
