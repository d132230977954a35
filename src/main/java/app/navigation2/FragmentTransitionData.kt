package app.navigation2

import app.navigation.NavTarget

data class FragmentTransitionData @JvmOverloads constructor(val result: NavTarget, val sharedElements: List<NavTarget> = emptyList())
