/*
 * Wraps another r3.g: b() is forwarded unchanged, and a() wraps the given function in an i_2
 * before delegating with the same continuation.
 */
package app.flow2;

import an.p_2;

import app.notes.i_2;

public final class ForwardingDelegate implements r3.g {
    public final r3.g delegate;

    public ForwardingDelegate(r3.g delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object a(p_2 function2, sm.c_2 continuation) {
        return this.delegate.a(new i_2(function2, null), continuation);
    }

    @Override
    public xp.i_2 b() {
        return this.delegate.b();
    }
}
