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
        SpringAnimation springAnimation = this.spring;
        // A running animation only has its final position moved; it is started only if it is idle.
        springAnimation.getSpring().setFinalPosition(finalPosition);
        if (!springAnimation.isRunning()) {
            springAnimation.start();
        }
    }

    /**
     * Returns the final position while running, otherwise the current value.
     */
    public final float getTargetValue() {
        SpringAnimation springAnimation = this.spring;
        if (springAnimation.isRunning()) {
            return springAnimation.getSpring().getFinalPosition();
        }
        return this.property.getValue(this.target);
    }

    // Stops a running animation and applies its final value right away.
    public final void finish() {
        SpringAnimation springAnimation = this.spring;
        if (springAnimation.isRunning()) {
            float value = getTargetValue();
            springAnimation.cancel();
            // The final position is kept so a later animateTo continues from the value just
            // written.
            springAnimation.getSpring().setFinalPosition(value);
            this.property.setValue(this.target, value);
        }
    }

    // Stops a running animation where it is; the final position follows the current value.
    public final void stopAndSync() {
        SpringAnimation springAnimation = this.spring;
        if (springAnimation.isRunning()) {
            springAnimation.cancel();
            springAnimation.getSpring().setFinalPosition(this.property.getValue(this.target));
        }
    }
}
