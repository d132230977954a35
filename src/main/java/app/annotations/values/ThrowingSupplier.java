package app.annotations.values;

import callbacks.Action0;

/**
 * Action0 whose invoke never returns, because throw null raises NullPointerException.
 */
public final class ThrowingSupplier implements Action0 {
    @Override
    public final Object invoke() {
        throw null;
    }
}
