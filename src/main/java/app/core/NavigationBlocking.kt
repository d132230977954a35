package app.core

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

/**
 * A dialog the user cannot dismiss must be answered first: while one is showing, an incoming
 * navigation is dropped.
 */
fun blocksNavigation(fragment: Fragment): Boolean =
    fragment is DialogFragment && fragment.showsDialog && !fragment.isCancelable
