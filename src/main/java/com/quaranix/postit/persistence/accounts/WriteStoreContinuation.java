/*
 * Keeps a StoreSerializer write's state across a suspension. On resumption invokeSuspend saves the
 * value, sets the top bit of state and calls write again with two nulls and this object, so the
 * values held here carry over.
 */
package com.quaranix.postit.persistence.accounts;

import java.io.IOException;
import java.io.OutputStream;

import app.core.StoreSerializer;

public final class WriteStoreContinuation extends sm.c_2 {
    public OutputStream stream;
    public Object result;
    public int state;
    public final StoreSerializer serializer;

    public WriteStoreContinuation(StoreSerializer serializer, sm.c_2 completion) {
        super(completion);
        this.serializer = serializer;
    }

    @Override  // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) throws IOException {
        this.result = result;
        this.state |= 0x80000000;
        return this.serializer.write(null, null, this);
    }
}
