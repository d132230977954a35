package app.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import fragmentutils.popBackStackIfPossible

/** The fragment that hosts this one in its activity: the topmost of its parents, or itself. */
fun Fragment.hostFragment(): Fragment = parentFragment?.hostFragment() ?: this

/** Pops the top of the back stack when it holds a screen (fragmentutils' popBackStackIfPossible); true when it did. */
fun FragmentManager.popIfNeeded(): Boolean = popBackStackIfPossible()
