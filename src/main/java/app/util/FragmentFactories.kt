package app.util

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory

/** Argument key under which a screen's input is kept (read back by navigation.navArgs). */
const val NAV_ARGS_KEY = "navigation:args"

/** Result key of the bundle that a screen sets as its fragment result. */
const val NAV_RESULT_KEY = "navigation:result"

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
