package app.support

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory

/**
 * A factory that builds [fragmentClass] through its no-argument constructor with the contract's
 * input in its arguments, and reads the contract's result from the bundle it sets.
 */
fun <I, O> fragmentFactoryOf(fragmentClass: Class<out Fragment>): FragmentFactory<I, O> =
    object : FragmentFactory<I, O> {
        override fun createFragment(input: I): Fragment {
            val fragment = fragmentClass.getDeclaredConstructor().newInstance()
            fragment.arguments = bundleOf("com.melsanor.apputils.android.fragment.contract:input" to input as Parcelable?).also {
                it.classLoader = fragmentClass.classLoader
            }
            return fragment
        }

        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        override fun parseResult(bundle: Bundle): O =
            bundle.getParcelable<Parcelable>("com.melsanor.apputils.android.fragment.contract:result") as O
    }
