/*
 * Drives a SpringAnimator on a view's translation X and checks what targetValue reports while
 * idle, while running after two requests, and after finish(), which must stop the spring and leave
 * the view at the last target.
 */
package app.ui2

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatPropertyCompat
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpringAnimatorTest {
    @Test
    @Suppress("UNCHECKED_CAST")
    fun finishJumpsToTheTargetAndKeepsIt() {
        val view = View(RuntimeEnvironment.getApplication())
        // The cast passes the view's translation property as a property over Any; the unchecked
        // warning is suppressed on the method.
        val animator = SpringAnimator(view, DynamicAnimation.TRANSLATION_X as FloatPropertyCompat<Any>)
        // Idle, the target value is the property's current value.
        assertEquals(0f, animator.targetValue)

        animator.animateTo(100f)
        // The second request replaces the first while the spring is still running.
        animator.animateTo(40f)
        // While running, the last requested position is the target.
        assertEquals(40f, animator.targetValue)

        animator.finish()
        // After finish() the spring is stopped, the view sits at 40 and the target stays 40.
        assertFalse(animator.spring.isRunning)
        assertEquals(40f, view.translationX)
        assertEquals(40f, animator.targetValue)
    }
}
