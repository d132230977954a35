/*
 * Runs small setup jobs as Kotlin suspend lambdas of two arguments, with taskId choosing the job:
 * 2 creates an images directory under the cache directory, 3 creates an app-private images
 * directory via getDir, and every other id installs or updates the security provider through
 * ProviderInstaller. The coroutine machinery calls create to get a fresh instance bound to a
 * continuation and then invokeSuspend on it; invoke does both steps directly. None of the bodies
 * suspends, so each finishes in one invokeSuspend call and returns its result straight away.
 */
package app.imagecache;

import android.content.Context;

import app.content.ErrorReporter;
import app.network2.ServicesOutOfDateError;
import app.network2.SecurityProviderState;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Several suspend lambdas sharing one class; {@code taskId} selects which body runs.
 */
public final class CacheWarmupTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Read by create, invoke and invokeSuspend; create copies it into the fresh instance, except
     * that ids above 3 or below 0 become 4.
     */
    public final int taskId;
    public final Context appContext;

    /**
     * taskId 0 and 1 warm the same raw animation (their body is in CacheWarmupTaskRest, out of the
     * build), 2 and 3 create image directories, and any other value installs the security provider;
     * values above 3 all run the same body.
     */
    public CacheWarmupTask(Context context, Continuation resultContinuation, int taskId) {
        // The arity 2 matches Function2, since invoke receives a scope and a continuation.
        super(2, resultContinuation);
        this.taskId = taskId;
        this.appContext = context;
    }

    @Override
    public final Continuation create(Object value, Continuation resultContinuation) {
        // Each call returns a new instance bound to the given continuation; the value argument is
        // ignored. Because the default maps to 4, an instance made with id 9 produces a copy with
        // id 4, which still runs the same default body.
        switch (this.taskId) {
            case 0:
                return new CacheWarmupTask(this.appContext, resultContinuation, 0);
            case 1:
                return new CacheWarmupTask(this.appContext, resultContinuation, 1);
            case 2:
                return new CacheWarmupTask(this.appContext, resultContinuation, 2);
            case 3:
                return new CacheWarmupTask(this.appContext, resultContinuation, 3);
            default:
                return new CacheWarmupTask(this.appContext, resultContinuation, 4);
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Ids 0 and 1 run the body but discard its result and return Unit.INSTANCE; the other ids
        // return whatever invokeSuspend gives back, such as a File or a provider state.
        switch (this.taskId) {
            case 0:
                ((CacheWarmupTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 1:
                ((CacheWarmupTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 2:
                return ((CacheWarmupTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((CacheWarmupTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((CacheWarmupTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object resumeResult) {
        Object returnValue;
        switch (this.taskId) {
            case 2:
                // Rethrows if the resumed value is a failed Result, before any file work starts.
                ResultKt.throwOnFailure(resumeResult);
                File cacheDir = this.appContext.getCacheDir();
                File imagesDir = new File(cacheDir, "images");
                // The boolean from mkdirs is not checked; the File is returned either way, whether
                // the directory already existed, was just created, or could not be created.
                imagesDir.mkdirs();
                return imagesDir;
            case 3:
                ResultKt.throwOnFailure(resumeResult);
                // getDir yields an app-private "images" directory apart from the cache one; the
                // later mkdirs is harmless if it already exists.
                File oldDir = this.appContext.getDir("images", Context.MODE_PRIVATE);
                oldDir.mkdirs();
                return oldDir;
            default:
                // Ids 0 and 1 also end up here, because this switch lists only 2 and 3.
                ResultKt.throwOnFailure(resumeResult);
                try {
                    ProviderInstaller.installIfNeeded(this.appContext);
                    // Reached only when installIfNeeded returns without throwing.
                    returnValue = SecurityProviderState.INSTALLED.INSTANCE;
                } catch (GooglePlayServicesRepairableException e) {
                    ErrorReporter.report(e);
                    // A repairable Play services error is reported and wrapped, keeping the
                    // exception available to whoever handles the result.
                    returnValue = new ServicesOutOfDateError(e);
                } catch (GooglePlayServicesNotAvailableException e2) {
                    ErrorReporter.report(e2);
                    // When Play services is unavailable the error is reported and the MISSING
                    // state is returned; both catch paths return normally instead of rethrowing.
                    returnValue = SecurityProviderState.MISSING.INSTANCE;
                }
                return returnValue;
        }
    }
}
