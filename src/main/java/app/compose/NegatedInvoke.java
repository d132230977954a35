/*
 * Zero-argument action that passes the inverse of a boolean fixed at construction to the callback,
 * so every call delivers the same value, then returns Unit.
 */
package app.compose;

public final class NegatedInvoke implements an.Function0 {
    public final an.Function1 callback;
    public final boolean value;

    public NegatedInvoke(an.Function1 function1, boolean z) {
        this.callback = function1;
        this.value = z;
    }

    @Override
    public final Object invoke() {
        // Hands the inverted flag to the callback
        Boolean negated = !this.value;
        this.callback.invoke(negated);
        return mm.Unit.a;
    }
}
