/*
 * Clears the owning ViewBindingProperty's binding when it receives a null LifecycleOwner, does
 * nothing for a non-null one, and returns Unit in every case.
 */
package app.ui2;

import androidx.lifecycle.LifecycleOwner;

public final class ScopeCancelCallback implements kotlin.jvm.functions.Function1<Object, Object> {
    public ScopeCancelCallback(ViewBindingProperty owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    public final int kind;
    public final ViewBindingProperty owner;

    @Override
    public final Object invoke(Object argument) {
        // All three branches have identical bodies, so the value of kind does not change the
        // outcome.
        switch (kind) {
            case 0:
                // An argument that is not a LifecycleOwner throws ClassCastException at this cast.
                LifecycleOwner owner = (LifecycleOwner) argument;
                if (owner == null) this.owner.setBinding(null);
                return kotlin.Unit.INSTANCE;
            case 1:
                LifecycleOwner owner0 = (LifecycleOwner) argument;
                if (owner0 == null) this.owner.setBinding(null);
                return kotlin.Unit.INSTANCE;
            default:
                LifecycleOwner owner2 = (LifecycleOwner) argument;
                if (owner2 == null) this.owner.setBinding(null);
                return kotlin.Unit.INSTANCE;
        }
    }
}
