package app.navigation2

import app.shape.MathUtils
import nm.EmptyLists

data class FragmentTransitionData @JvmOverloads constructor(val result: MathUtils, val sharedElements: List<MathUtils> = EmptyLists.empty)
