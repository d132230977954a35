/*
 * Resume state for LastLocationProvider.getCurrentLocation. invokeSuspend stores the resume value,
 * sets label's sign bit and calls getCurrentLocation with 0L, null and this object; the
 * LocationClient, timeout and TimeUnit fields are not read in this class.
 */
package app.sync;

import java.util.concurrent.TimeUnit;

import coroutines.Continuation;

import location.LocationClient;

public final class TimedWaitContinuation extends Continuation {
    public LocationClient L$0;

    public Object result;

    public int label;

    public long timeout;

    public TimeUnit unit;
    public final LastLocationProvider owner;

    public TimedWaitContinuation(LastLocationProvider lastLocationProvider, Continuation continuation) {
        super(continuation);
        this.owner = lastLocationProvider;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object currentLocation = this.owner.getCurrentLocation(0L, null, this);
        return currentLocation;
    }
}
