package app.sync

/**
 * Suspend blocks selected by [kind]; [target] is the object the block works on
 * and [index] is only read by block 7. Block 0 (the welcome board start-up) is here; the other
 * blocks wait in CoroutineBlockRest on classes still out of the build.
 */
class CoroutineBlock(
    private val kind: Int,
    private val target: Any,
    private val index: Int = 0,
) : suspend (Any?) -> Unit {

    override suspend fun invoke(receiver: Any?) {
        when (kind) {
            0 -> run1()
        }
    }

    private suspend fun run1() {
        val initializer = target as WelcomeBoardInitializer
        initializer.settings.initialize()
    }
}
