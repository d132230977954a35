package app.ui2;

import androidx.lifecycle.LifecycleOwner;

/**
 * Clears the owner's cached value when the observed LifecycleOwner becomes null; the three kinds
 * currently do the same thing.
 */
public final class ScopeCancelCallback implements an.l_2 {
    public ScopeCancelCallback(ViewBindingProperty owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    public final int kind;
    public final ViewBindingProperty owner;

    @Override
    public final Object invoke(Object argument) {
        switch (kind) {
            case 0:
                LifecycleOwner owner = (LifecycleOwner) argument;
                // A non-null owner leaves the value in place.
                if (owner == null) this.owner.value = null;
                return mm.n_2.a;
            case 1:
                LifecycleOwner owner0 = (LifecycleOwner) argument;
                if (owner0 == null) this.owner.value = null;
                return mm.n_2.a;
            default:
                LifecycleOwner owner2 = (LifecycleOwner) argument;
                if (owner2 == null) this.owner.value = null;
                return mm.n_2.a;
        }
    }
}
