/*
 * Zero-argument action that calls the stored callback with the stored value and returns Unit. Mode
 * 0 and every other mode run the same code, so the mode value has no effect.
 */
package app.compose;

public final class InvokeWithValue implements an.Function0 {
    public final an.Function1 callback;
    public final Object value;
    public final int mode;

    public InvokeWithValue(an.Function1 function1, Object obj, int i) {
        this.mode = i;
        this.callback = function1;
        this.value = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                this.callback.invoke(this.value);
                return mm.Unit.a;
            default:
                this.callback.invoke(this.value);
                return mm.Unit.a;
        }
    }
}
