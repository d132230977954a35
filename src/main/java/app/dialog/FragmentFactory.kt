package app.dialog

import android.os.Bundle
import androidx.fragment.app.Fragment

/** Builds a dialog or screen fragment from its input and reads its result back. */
interface FragmentFactory {
    fun createFragment(input: Any?): Fragment

    fun parseResult(bundle: Bundle): Any?
}
