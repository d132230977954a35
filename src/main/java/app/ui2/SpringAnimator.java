package app.ui2;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

/**
 * Spring animation of one value on the target, read and written through property.
 */
public final class SpringAnimator {
    public final Object target;
    public final FloatPropertyCompat property;
    public final SpringAnimation spring;

    public SpringAnimator(Object target, FloatPropertyCompat<?> property) {
        this.target = target;
        this.property = (FloatPropertyCompat) property;
        SpringAnimation springAnimation = new SpringAnimation(target, this.property);
        SpringForce springForce = new SpringForce();
        // Damping ratio 0.85 with stiffness 1000 gives a quick settle with little overshoot.
        springForce.setDampingRatio(0.85f);
        springForce.setStiffness(1000.0f);
        springAnimation.setSpring(springForce);
        this.spring = springAnimation;
    }

    public final void animateTo(float finalPosition) {
        // A running animation only has its final position moved; it is started only if it is idle.
        this.spring.getSpring().setFinalPosition(finalPosition);
        if (!this.spring.isRunning()) {
            this.spring.start();
        }
    }

    /**
     * Returns the final position while running, otherwise the current value.
     */
    public final float getTargetValue() {
        if (this.spring.isRunning()) {
            return this.spring.getSpring().getFinalPosition();
        }
        return this.property.getValue(this.target);
    }

    // Stops a running animation and applies its final value right away.
    public final void finish() {
        if (this.spring.isRunning()) {
            float value = getTargetValue();
            this.spring.cancel();
            // The final position is kept so a later animateTo continues from the value just
            // written.
            this.spring.getSpring().setFinalPosition(value);
            this.property.setValue(this.target, value);
        }
    }

    // Stops a running animation where it is; the final position follows the current value.
    public final void stopAndSync() {
        if (this.spring.isRunning()) {
            this.spring.cancel();
            this.spring.getSpring().setFinalPosition(this.property.getValue(this.target));
        }
    }
}
