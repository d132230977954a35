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
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Several suspend lambdas sharing one class; {@code taskId} selects which body runs.
 */
public final class CacheWarmupTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int taskId;
    public final Context appContext;

    /**
     * taskId 0 and 1 warm the same raw animation (their body is in CacheWarmupTaskRest, out of the
     * build), 2 and 3 create image directories, and any other value installs the security provider;
     * values above 3 all run the same body.
     */
    public CacheWarmupTask(Context context, Continuation resultContinuation, int taskId) {
        super(2, resultContinuation);
        this.taskId = taskId;
        this.appContext = context;
    }

    @Override
    public final Continuation create(Object value, Continuation resultContinuation) {
        // Each copy keeps this task's context and id so the fresh instance runs the same body; any
        // id above 3 is normalised to 4, which still lands in the default branch.
        switch (this.taskId) {
            case 0:
                CacheWarmupTask cacheWarmupTask = new CacheWarmupTask(this.appContext, resultContinuation, 0);
                return cacheWarmupTask;
            case 1:
                CacheWarmupTask cacheWarmupTask2 = new CacheWarmupTask(this.appContext, resultContinuation, 1);
                return cacheWarmupTask2;
            case 2:
                CacheWarmupTask cacheWarmupTask3 = new CacheWarmupTask(this.appContext, resultContinuation, 2);
                return cacheWarmupTask3;
            case 3:
                CacheWarmupTask cacheWarmupTask4 = new CacheWarmupTask(this.appContext, resultContinuation, 3);
                return cacheWarmupTask4;
            default:
                CacheWarmupTask cacheWarmupTask5 = new CacheWarmupTask(this.appContext, resultContinuation, 4);
                return cacheWarmupTask5;
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Cases 0 and 1 discard the body's result and always hand back Unit, while the other cases
        // return whatever invokeSuspend produced (a directory or a status).
        switch (this.taskId) {
            case 0:
                Object created = create(scope, (Continuation) continuation);
                CacheWarmupTask task = (CacheWarmupTask) created;
                CacheWarmupTask cacheWarmupTask = task;
                Unit kotlinUnit = Unit.INSTANCE;
                cacheWarmupTask.invokeSuspend(kotlinUnit);
                return kotlinUnit;
            case 1:
                Object created2 = create(scope, (Continuation) continuation);
                CacheWarmupTask cacheWarmupTask2 = (CacheWarmupTask) created2;
                CacheWarmupTask task2 = cacheWarmupTask2;
                Unit kotlinUnit2 = Unit.INSTANCE;
                task2.invokeSuspend(kotlinUnit2);
                return kotlinUnit2;
            case 2:
                Object created3 = create(scope, (Continuation) continuation);
                CacheWarmupTask task3 = (CacheWarmupTask) created3;
                Unit kotlinUnit5 = Unit.INSTANCE;
                CacheWarmupTask task4 = task3;
                return task4.invokeSuspend(kotlinUnit5);
            case 3:
                Object created4 = create(scope, (Continuation) continuation);
                CacheWarmupTask task6 = (CacheWarmupTask) created4;
                Unit kotlinUnit3 = Unit.INSTANCE;
                CacheWarmupTask task7 = task6;
                return task7.invokeSuspend(kotlinUnit3);
            default:
                Object created5 = create(scope, (Continuation) continuation);
                CacheWarmupTask task5 = (CacheWarmupTask) created5;
                Unit kotlinUnit4 = Unit.INSTANCE;
                CacheWarmupTask task8 = task5;
                return task8.invokeSuspend(kotlinUnit4);
        }
    }

    @Override
    public final Object invokeSuspend(Object resumeResult) {
        File imagesDir;
        Object returnValue;
        Context appContext;
        // No body ever suspends, so each one resumes at most once; throwOnFailure rethrows a
        // failed resume result before any work starts.
        switch (this.taskId) {
            case 2:
                Object result3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                
                ResultKt.throwOnFailure(resumeResult);
                appContext = this.appContext;
                File cacheDir = appContext.getCacheDir();
                // This directory lives under the cache dir, so the system may clear it; mkdirs
                // returns false when it already exists, and that result is ignored either way.
                imagesDir = new File(cacheDir, "images");
                imagesDir.mkdirs();
                returnValue = imagesDir;
                return returnValue;
            case 3:
                Object result4 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(resumeResult);
                Context dirContext = this.appContext;
                // getDir with mode 0 (private) yields an app-private "images" directory apart from
                // the cache one; the later mkdirs is harmless if it already exists.
                File oldDir = dirContext.getDir("images", 0);
                oldDir.mkdirs();
                returnValue = oldDir;
                return returnValue;
            default:
                Object result5 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(resumeResult);
                Context installContext = this.appContext;
                try {
                    // Both Play Services failures are reported and turned into a return value
                    // instead of thrown, so callers always receive a status object.
                    ProviderInstaller.installIfNeeded(installContext);
                    returnValue = SecurityProviderState.INSTALLED.INSTANCE;
                } catch (GooglePlayServicesRepairableException e) {
                    ErrorReporter.report(e);
                    // A repairable failure keeps the exception inside the result so the caller can
                    // offer the repair.
                    returnValue = new ServicesOutOfDateError(e);
                } catch (GooglePlayServicesNotAvailableException e2) {
                    ErrorReporter.report(e2);
                    returnValue = SecurityProviderState.MISSING.INSTANCE;
                }
                return returnValue;
        }
    }
}
