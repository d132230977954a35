/*
 * A suspend lambda over a Location that, depending on mode, either logs how good the location is
 * or reports whether it falls short of ideal. create makes a fresh copy bound to the same owner
 * and the given location. invoke builds that copy and runs its body at once with Unit.
 * invokeSuspend grades the location with LastLocationProvider.isIdeal and isRecentAndAccurate.
 */
package app.sync;

import android.location.Location;

import app.callback.ResultContinuation;

import core.Unit;

import coroutines.SuspendLambda;

import functions.Function2;

import intrinsics.CoroutineSingletons;

import logging.Log2;
import logging.Logger2;

import results.ResultKt;

public final class LocationQualityLogger extends SuspendLambda implements Function2 {

    /**
     * Bound by create and cast to Location in invokeSuspend, so anything else stored here fails
     * that cast.
     */
    public Object location;
    // 0 logs the quality of the location, any other value reports whether it is not yet ideal
    public final int mode;
    public final LastLocationProvider owner;

    public LocationQualityLogger(LastLocationProvider lastLocationProvider, ResultContinuation continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.owner = lastLocationProvider;
    }

    @Override
    public final ResultContinuation create(Object location, ResultContinuation continuation) {
        // Mode 0 copies as mode 0 and every other value copies as mode 1; e.g. a mode of 5 yields
        // a copy with mode 1, which behaves the same because invokeSuspend only tests for 0.
        switch (this.mode) {
            case 0:
                {
                    LocationQualityLogger locationQualityLogger = new LocationQualityLogger(this.owner, continuation, 0);
                    locationQualityLogger.location = location;
                    return locationQualityLogger;
                }
            default:
                {
                    LocationQualityLogger locationQualityLogger = new LocationQualityLogger(this.owner, continuation, 1);
                    locationQualityLogger.location = location;
                    return locationQualityLogger;
                }
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int mode = this.mode;
        Location location = (Location) obj;
        ResultContinuation continuation = (ResultContinuation) obj2;
        // Mode 0 drops the body's result and returns Unit; other modes return the body's result,
        // which is the Boolean from the ideal check.
        switch (mode) {
            case 0:
                {
                    LocationQualityLogger locationQualityLogger = (LocationQualityLogger) create(location, continuation);
                    Unit unit = Unit.INSTANCE;
                    locationQualityLogger.invokeSuspend(unit);
                    return unit;
                }
            default:
                return ((LocationQualityLogger) create(location, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.mode) {
            case 0:
                {
                    CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);

                    Location location = (Location) this.location;
                    // Checks run in order, so a location passing both isIdeal and
                    // isRecentAndAccurate logs as ideal only, and one passing neither logs as non
                    // acceptable.
                    if (LastLocationProvider.isIdeal(location)) {
                        Logger2 logger = Log2.logger;
                        Object[] args = new Object[1];
                        // getAccuracy is the platform's estimated accuracy radius in metres,
                        // matching the m after the placeholder.
                        args[0] = Float.valueOf(location.getAccuracy());
                        logger.log("Got ideal location (accuracy %.0fm)", args);
                    } else if (LastLocationProvider.isRecentAndAccurate(location)) {
                        Logger2 logger = Log2.logger;
                        Object[] args = new Object[1];
                        args[0] = Float.valueOf(location.getAccuracy());
                        logger.log("Got acceptable location (accuracy %.0fm)", args);
                    } else {
                        Logger2 logger = Log2.logger;
                        Object[] args = new Object[1];
                        args[0] = Float.valueOf(location.getAccuracy());
                        logger.log("Got non acceptable location (accuracy %.0fm)", args);
                    }

                    return Unit.INSTANCE;
                }
            default:
                {
                    CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);
                    // True when the location is not ideal, e.g. an acceptable but non-ideal fix
                    // gives true; the boolean is boxed because the method returns Object.
                    return !LastLocationProvider.isIdeal((Location) this.location);
                }
        }
    }
}
