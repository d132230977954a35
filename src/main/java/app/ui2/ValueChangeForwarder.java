/*
 * Forwards each call of a, with its two floats, to listener, preceded by the stored SpringAnimator
 * so the listener receives the animator along with both values.
 */
package app.ui2;

public final class ValueChangeForwarder implements w3.d_2 {
    public final an.q_2 listener;
    public final SpringAnimator animator;

    public ValueChangeForwarder(an.q_2 function3, SpringAnimator springAnimator) {
        this.listener = function3;
        this.animator = springAnimator;
    }

    @Override // w3.d_2
    public final void a(float f, float f2) {
        this.listener.invoke(this.animator, Float.valueOf(f), Float.valueOf(f2));
    }
}
