package focus

// Producer that always yields null.
internal val EMPTY = fun() = null
