package app.ui2;

import app.content.ErrorReporter;

/**
 * Spring animation of one value on the target, read and written through errorReporter.
 */
public final class SpringAnimator {
    public final Object target;
    public final ErrorReporter errorReporter;
    public final w3.h_2 animation;

    public SpringAnimator(Object target, ErrorReporter errorReporter) {
        this.target = target;
        this.errorReporter = errorReporter;
        w3.h_2 springAnimation = new w3.h_2(target, errorReporter);
        w3.i_2 springForce = new w3.i_2();
        // Damping ratio 0.85 with stiffness 1000 gives a quick settle with little overshoot.
        springForce.a(0.85f);
        springForce.b(1000.0f);
        springAnimation.u = springForce;
        this.animation = springAnimation;
    }

    public final void animateTo(float f) {
        w3.h_2 springAnimation = this.animation;
        // A running animation only has its final position moved; it is started only if it is idle.
        springAnimation.u.i = f;
        if (!springAnimation.f) {
            springAnimation.j();
        }
    }

    /**
     * Returns the final position while running, otherwise the current value.
     */
    public final float getTargetValue() {
        w3.h_2 springAnimation = this.animation;
        if (springAnimation.f) {
            return (float) springAnimation.u.i;
        }
        return this.errorReporter.getValue(this.target);
    }

    // Stops a running animation and applies its final value right away.
    public final void finish() {
        w3.h_2 springAnimation = this.animation;
        if (springAnimation.f) {
            float value = getTargetValue();
            springAnimation.c();
            // The final position is kept so a later animateTo continues from the value just
            // written.
            springAnimation.u.i = value;
            this.errorReporter.setValue(this.target, value);
        }
    }
}
