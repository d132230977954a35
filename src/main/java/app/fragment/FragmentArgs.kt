package app.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.ui.util.BooleanStrings.Companion.getRequestKey

/** The input a fragment contract put into this fragment's arguments. */
fun <T : Parcelable> Fragment.requireArgs(): T =
    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    (requireArguments().getParcelable<Parcelable>("com.melsanor.apputils.android.fragment.contract:input") as T)

/** Replaces the input in this fragment's arguments, as a fragment contract puts it there. */
fun Fragment.setArgs(input: Parcelable) {
    arguments = (arguments ?: Bundle()).apply {
        putParcelable("com.melsanor.apputils.android.fragment.contract:input", input)
    }
}

/** Hands [result] to the listener registered under this fragment's request key. */
fun Fragment.resultCallbacks(result: Parcelable) {
    parentFragmentManager.setFragmentResult(
        checkNotNull(getRequestKey()) { "Fragment $this has no request key" },
        bundleOf("com.melsanor.apputils.android.fragment.contract:result" to result),
    )
}
