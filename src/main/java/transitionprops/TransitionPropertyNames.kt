package transitionprops

/** Property names AlphaTransition captures (its alpha key). */
object TransitionPropertyNames {
    @JvmField
    val NAMES: Array<String> = arrayOf("com.quaranix.postit:AlphaTransition:alpha")
}
