package app.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Builds the fragment shown for an input, and reads the fragment's result back from the bundle
 * that it sets as its fragment result.
 */
interface FragmentFactory<in I, out O> {
    fun createFragment(input: I): Fragment

    fun parseResult(bundle: Bundle): O
}
