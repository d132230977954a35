package app.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** A dialog registered under [tag] in [fragmentManager], built by [fragmentFactory]. */
interface FragmentHost {
    val fragmentFactory: FragmentFactory<Any?, *>
    val fragmentManager: FragmentManager
    val tag: String

    /** The dialog currently shown under [tag], if any. */
    fun currentFragment(): Fragment? = fragmentManager.findFragmentByTag(tag)
}
