package app.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** The fragment that hosts this one in its activity: the topmost of its parents, or itself. */
fun Fragment.hostFragment(): Fragment = parentFragment?.hostFragment() ?: this

/** Pops the top of the back stack when it holds a screen; true when it did. */
fun FragmentManager.popIfNeeded(): Boolean {
    if (backStackEntryCount == 0) return false
    popBackStack()
    return true
}
