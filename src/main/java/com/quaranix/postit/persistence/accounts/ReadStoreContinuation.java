/*
 * Keeps a StoreSerializer read's state across a suspension. On resumption invokeSuspend saves the
 * value, sets the top bit of state and calls read again with null and this object, so the values
 * held here carry into the resumed call.
 */
package com.quaranix.postit.persistence.accounts;

import androidx.datastore.core.CorruptionException;

import java.io.InputStream;

import app.core.StoreSerializer;

public final class ReadStoreContinuation extends sm.c_2 {
    public InputStream stream;
    public Object result;
    public int state;
    public final StoreSerializer serializer;

    public ReadStoreContinuation(StoreSerializer serializer, sm.c_2 completion) {
        super(completion);
        this.serializer = serializer;
    }

    @Override  // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) throws CorruptionException {
        this.result = result;
        this.state |= 0x80000000;
        return this.serializer.read(null, this);
    }
}
