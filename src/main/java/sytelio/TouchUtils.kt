package sytelio

import app.animation.AnimationSpecs
import app.support.AppUtils
import app.trello.export.TeamFunction

/** Helpers for the canvas animations. */
object TouchUtils {

    val SPRING_SOFT: TeamFunction = TeamFunction(13)

    val SPRING_MEDIUM: TeamFunction = TeamFunction(14)

    val SPRING_STIFF: TeamFunction = TeamFunction(15)

    val SPRING_BOUNCE: TeamFunction = TeamFunction(16)

    /**
     * Cancels a running animation and returns the value recorded by
     * [CameraController] meanwhile; returns 0 when the animation is not running.
     */
    fun collectSum(animator: AnimationSpecs): Float {
        // The animator is read and changed without locks, so this must run on the main thread.
        AppUtils.assertMainThread()

        if (!animator.running) {
            return 0f
        }

        // The total is reset before one tick so only this tick's values are summed.
        CameraController.total = 0f
        val collector = CameraController.instance
        animator.attach(collector)
        animator.tick()

        val content = animator.entries
        val matchIndex = content.indexOf(collector)
        if (matchIndex >= 0) {
            // The collector slot is set to null so it receives no later ticks.
            content[matchIndex] = null
        }

        return CameraController.total
    }
}
