/*
 * Pairs a NavTarget with its shared views, which default to an empty list.
 */
package app.navigation2

import android.view.View
import app.navigation.NavTarget

data class FragmentTransitionData @JvmOverloads constructor(val result: NavTarget, val sharedElements: List<View> = emptyList())
