/*
 * Runs one of many small jobs from a single Runnable, chosen by the integer taskType. The two
 * untyped slots, owner and argument, are cast to whatever the chosen branch needs. Callers build
 * an instance, often through a constructor that fixes the type, and post it to an executor or
 * handler; run() then executes exactly one branch and returns. The branches cover several areas:
 * settling futures and task results through listeners, chaining continuations, the measurement
 * start-up sequence, consent and DMA consent updates, screen reporting to a remote service, and
 * finishing scheduled jobs. Type 0 also changes toString().
 */
package concurrent;

import common.EventHandler;
import common.LogChannel;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.activity.j_2;
import androidx.work.Worker;

import com.google.android.gms.internal.measurement.a0_2;
import com.google.android.gms.internal.measurement.c0_2;
import com.google.android.gms.internal.measurement.l8_2;
import com.google.android.gms.internal.measurement.n0_2;
import com.google.android.gms.internal.measurement.u0_2;
import com.google.android.gms.internal.measurement.x_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.tasks.RuntimeExecutionException;

import results.FailureFactory;

import logging.LogManager;

import app.capture4.JobServiceWrapper;

import processing.ServiceRegistry;
import processing.ServiceInfo2;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import scheduling.ConnectionFactory;

import measurement.AppIdResolver;
import measurement.AppIdentity;
import measurement.AppInfo;
import app.measurement.AppLogger;
import app.measurement.AppMeasurementContext;
import measurement.AppMeasurementServiceClient;
import measurement.ConditionalProperty;
import app.measurement.ConsentManager;
import app.measurement.ConsentSendTask;
import app.measurement.ConsentSettings;
import app.measurement.ConsentStatus;
import app.measurement.ConsentType;
import measurement.ConsentUpdateTask;
import app.measurement.DataHelper;
import measurement.DelayedTask;
import measurement.DmaConsent;
import measurement.EnvironmentInfo;
import app.measurement.EventManager;
import measurement.FirstOpenTracker;
import measurement.InitParams;
import measurement.JobFinisher;
import app.measurement.JobSchedulerHelper;
import measurement.LocalStore;
import measurement.MeasurementBinder;
import measurement.MeasurementConfig;
import measurement.MeasurementFlags;
import measurement.PrefChangeListener;
import app.measurement.PreferenceStore;
import measurement.ReferrerReader;
import measurement.ScheduledCheck;
import measurement.ScheduledTaskHost;
import measurement.ScreenHolder;
import measurement.ScreenParams;
import app.measurement.ScreenTracker;
import measurement.SessionTracker;
import measurement.TcfState;
import measurement.TriggerInfo;
import measurement.WorkerThread;

import events.EventPayload;

import app.core.ClientSession;
import core.InterceptorHandle;
import core.RegistrationCallback;
import core.ToStringBuilder;
import core.ValueNode;

import tasks.CompletionListener;
import tasks.ListenerExecutors;
import tasks.PendingTask;
import tasks.TaskCompletionHandler;
import tasks.TaskContinuation;
import tasks.TaskErrorSetter;
import tasks.TaskHandler;
import tasks.TaskResultSetter;
import tasks.TaskState;

import fonts.FontRequestHolder;

import continuations.ContinuationHandle;
import continuations.ResumableContinuation;

import app.parcel3.NullChecks;

import text.FontCallback;
import functions.ValueConsumer;
import futures.CancellationMarker;
import futures.SettableResult;
import schedulers.WorkScheduler;
import constraints.ClientRequest;
import app.support.AppUtils;
import referrer.ReferrerRequest;
import connection.ConnectionStatus;
import threads.ThreadChecks;
import components.Component;
import platform.AppChecks;
import platform.PackageChecks;
import receivers.AppReceiver;
import compat.ReceiverCompat;
import compat.ReceiverCompat33;
import monitor.HealthMonitor;
import prefs.StringPref;
import format.TextAppender;
import exec.InlineExecutor;

/**
 * Runnable whose work is selected by {@code taskType}; {@code owner} and {@code argument}
 * carry the objects the selected task works on.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run() and toString(). Values 0 to 28 have their own cases, and any
     * other value falls into the default continuation branch of run().
     */
    public final int taskType;
    /**
     * Primary object for the selected task. Its real type depends on taskType, and a mismatch only
     * shows up as a ClassCastException when run() casts it.
     */
    public final Object owner;
    /**
     * Second object for the selected task, cast per branch in the same way as owner. Some branches
     * accept null here, for example type 17 with no screen parameters.
     */
    public final Object argument;

    /**
     * Stores the type and both slots exactly as given. Unlike the constructor further down, owner
     * comes before argument here.
     */
    public TaskRunnable(int taskType, Object owner, Object argument, boolean flag) {
        this.taskType = taskType;
        this.owner = owner;
        this.argument = argument;
    }

    /**
     * Task 17. Reports the current screen, or its absence, to the remote measurement service and
     * then flushes the tracker's pending screen event. A missing service or a RemoteException ends
     * with an error log, and in both cases the flush does not happen.
     */
    private void sendCurrentScreen() {
        // Handles sending screen event to the remote app measurement service,
        ScreenTracker screenTracker = (ScreenTracker) this.owner;
        // The service reference is read once into a local, so this run keeps using that snapshot
        // even if the tracker's field changes while the call is in progress.
        AppMeasurementServiceClient measurementService = screenTracker.screenService;
        AppMeasurementContext measurementContext =
                (AppMeasurementContext) screenTracker.context;

        // Make sure we have a service to send a message to,
        if (measurementService == null) {
            AppLogger logger = measurementContext.logger;
            AppMeasurementContext.checkInitialized(logger);
            logger.error.message("Failed to send current screen to service");
            return;
        }
        try {
            ScreenParams screenParams =
                    (ScreenParams) this.argument;
            // Null parameters mean there is no current screen. The service then receives id 0 with
            // a null name and class, together with the caller's package name.
            if (screenParams == null) {
                measurementService.setCurrentScreen(
                        0L,
                        null,
                        null,
                        // Calling app's package name,
                        measurementContext.appContext.getPackageName());
            } else {
                measurementService.setCurrentScreen(
                        screenParams.screenId,
                        screenParams.screenName,
                        screenParams.screenClass,
                        measurementContext.appContext.getPackageName());
            }

            // The flush runs only after setCurrentScreen returned normally. A RemoteException
            // jumps to the catch and leaves the pending screen event unflushed.
            screenTracker.flushScreenEvent();

        } catch (RemoteException e) {
            // On error, log the message,
            AppLogger logger = measurementContext.logger;
            AppMeasurementContext.checkInitialized(logger);
            logger.error.withArg("Failed to send current screen to the service", e);
        }
    }

    /**
     * Task 19. Drops the tracker's service connection and then decides how to reconnect from the
     * status code. For code 7777 it schedules follow-up work after the RECONNECT_DELAY flag's
     * value in milliseconds. For any other code it calls reconnect() at once on the current
     * thread.
     */
    private void scheduleDelayedUpload() {
        ScreenTracker screenTracker =
                ((ScreenHolder) this.owner).screen;

        // Clear service connection,
        screenTracker.screenService = null;

        // For example, a status with code 7777 leads to the delayed path below, while a status
        // with code 1 goes straight to screenTracker.reconnect().
        if (((ConnectionStatus) this.argument).code == 7777) {
            // The single-thread scheduled pool is created on first need and kept on the tracker,
            // so later delayed reconnects reuse the same thread instead of creating a new pool
            // each time.
            if (screenTracker.scheduler == null) {
                screenTracker.scheduler = Executors.newScheduledThreadPool(1);
            }
            screenTracker.scheduler.schedule(
                    new j_2(13, this),
                    ((Long) MeasurementFlags.RECONNECT_DELAY.get(null)).longValue(),
                    TimeUnit.MILLISECONDS);
        } else {
            screenTracker.reconnect();
        }
    }

    /**
     * Task 20. Queues the owner Runnable on the event manager and immediately processes the queue.
     * The manager must pass checkReady(), and the scheduler check requires this to run on the
     * worker thread, which is what makes the unsynchronized list access below consistent.
     */
    private void addPendingRunnable() {
        EventManager eventManager =
                ((EventManager) this.argument);
        eventManager.checkReady();
        Runnable onError = ((Runnable) this.owner);

        eventManager.getScheduler().checkOnWorkerThread();
        // The pending list is created lazily, so a null list simply means nothing has been queued
        // yet.
        if (eventManager.pendingTasks == null) {
            eventManager.pendingTasks = new ArrayList<>();
        }
        eventManager.pendingTasks.add(onError);
        // processPending runs after the add, so the runnable just queued is included in the same
        // pass rather than waiting for a later trigger.
        eventManager.processPending();
    }

    /**
     * Task 21. Tells the service held by the wrapper that the job described by the JobParameters
     * in owner is finished. The cast requires that service to implement JobFinisher; otherwise a
     * ClassCastException is thrown here.
     */
    private void stopJob() {
        JobServiceWrapper jobService =
                ((JobServiceWrapper) this.argument);

        /* get job parameter */
        JobParameters jobParameter = ((JobParameters) this.owner);
        /* job complete */
        ((JobFinisher) ((Service) jobService.service))
                .onJobFinished(jobParameter);
    }

    /**
     * Task 23. Finds the client session registered for the package name and, if it is ready,
     * records the session and a newly started continuation handle in the request's maps. Both maps
     * use the session snapshot from AppUtils.toSnapshot as the key.
     */
    private void lookupAndStoreConnection() {
        ServiceRegistry serviceRegistry = ((ClientRequest) this.owner).host.registry;
        String packageName = (String) this.argument;
        ClientSession clientSession;
        // The registry lock covers only the lookup and is released before the request's lock is
        // taken, so this method never holds both locks at the same time.
        synchronized (serviceRegistry.lock) {
            ServiceInfo2 serviceInfo = serviceRegistry.find(packageName);
            clientSession = serviceInfo != null ? serviceInfo.clientSession : null;
        }
        // A missing registry entry, an entry without a session, or a session that is not ready all
        // leave both maps untouched.
        if (clientSession != null && clientSession.isReady()) {
            synchronized (((ClientRequest) this.owner).lock) {
                ((ClientRequest) this.owner).sessions.put(AppUtils.toSnapshot(clientSession), clientSession);
                ClientRequest clientRequest = (ClientRequest) this.owner;
                // The handle is started under the request's lock, right after the session is put,
                // so both maps receive their entries for the same key within one critical section.
                // The request itself is passed as the final argument of start().
                ContinuationHandle handle = ConnectionFactory.start(clientRequest.constraints, clientSession,
                        clientRequest.taskExecutor.dispatcher, clientRequest);
                ((ClientRequest) this.owner).handles.put(AppUtils.toSnapshot(clientSession),
                        handle);
            }
        }
    }

    /**
     * Task 24. Settles the handler's result from the finished task. A canceled task cancels the
     * result. Otherwise the continuation's return value becomes the result, and any exception it
     * throws becomes the result's exception.
     */
    private void completeWithResult() {
        PendingTask task = (PendingTask) this.argument;
        // Cancellation is checked before the continuation runs, so the continuation is never
        // applied to a canceled task.
        if (((TaskState) task).canceled) {
            ((TaskHandler) this.owner).result.cancel();
            return;
        }
        Object result;
        try {
            result = ((TaskHandler) this.owner).continuation.applyTo(task);
        } catch (RuntimeExecutionException e) {
            // Only a RuntimeExecutionException wrapping an Exception is unwrapped. For example,
            // one wrapping an IOException sets the IOException as the result's exception, while
            // one wrapping an Error sets the RuntimeExecutionException itself.
            if (e.getCause() instanceof Exception) {
                TaskHandler taskHandler = (TaskHandler) this.owner;
                Exception cause = (Exception) e.getCause();
                taskHandler.result.setException(cause);
                return;
            }
            ((TaskHandler) this.owner).result.setException(e);
            return;
        } catch (Exception e) {
            ((TaskHandler) this.owner).result.setException(e);
            return;
        }
        ((TaskHandler) this.owner).result.setResult(result);
    }

    /**
     * Task 25. Applies a continuation that returns another task, and lets that inner task's
     * outcome settle the handler. Exceptions thrown by the continuation are unwrapped the same way
     * as in task 24 and set directly on the handler's result.
     */
    private void chainContinuation() {
        TaskHandler taskContinuation =
                ((TaskHandler) this.owner);
        PendingTask continuationResult;
        try {
            continuationResult = (PendingTask) taskContinuation.continuation.applyTo((PendingTask) this.argument);
        } catch (RuntimeExecutionException e) {
            if (e.getCause() instanceof Exception) {
                Exception cause = (Exception) e.getCause();
                taskContinuation.result.setException(cause);
                return;
            }
            taskContinuation.result.setException(e);
            return;
        } catch (Exception e) {
            taskContinuation.result.setException(e);
            return;
        }
        // A null inner task is reported through onFailure with a NullPointerException. Without
        // this, no listeners would be attached and the result would never be settled.
        if (continuationResult == null) {
            taskContinuation.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        // When the continued task completes, pass its outcome on
        InlineExecutor executor = ListenerExecutors.immediate;
        // Success, failure and canceled listeners are all registered on the same handler, so
        // whichever way the inner task ends, the handler hears of it. With the immediate executor
        // the callback runs on the thread that completes the inner task.
        continuationResult.addSuccessListener(executor, taskContinuation);
        continuationResult.addFailureListener(executor, taskContinuation);
        continuationResult.addCanceledListener(executor, taskContinuation);
    }

    /**
     * Task 26. Hands the finished task to the completion listener, if one is set. The listener is
     * read inside the block synchronized on handler.target, so a listener that is null at that
     * moment is skipped.
     */
    private void forwardResult() {
        TaskCompletionHandler handler = (TaskCompletionHandler) this.owner;
        synchronized (handler.target) {
            CompletionListener listener = (CompletionListener) handler.listener;
            if (listener != null) {
                listener.onComplete((PendingTask) this.argument);
            }
        }
    }

    /**
     * Task 27. Passes the finished task's exception to the failure listener, if one is set.
     * checkNotNull makes this path require a task that actually holds an exception, such as a
     * failed one.
     */
    private void forwardException() {
        TaskCompletionHandler handler = (TaskCompletionHandler) this.owner;
        synchronized (handler.target) {
            TaskErrorSetter listener = (TaskErrorSetter) handler.listener;
            if (listener != null) {
                Exception failureCause = ((PendingTask) this.argument).getException();
                NullChecks.checkNotNull(failureCause);
                listener.onFailure(failureCause);
            }
        }
    }

    /**
     * Task 28. Passes the finished task's result to the success listener under the same lock used
     * by tasks 26 and 27. A null listener means nothing is called.
     */
    private void forwardValue() {
        TaskCompletionHandler handler = (TaskCompletionHandler) this.owner;
        synchronized (handler.target) {
            TaskResultSetter listener = (TaskResultSetter) handler.listener;
            if (listener != null) {
                listener.onSuccess(((PendingTask) this.argument).getResult());
            }
        }
    }

    /**
     * Dispatches on taskType, and every case returns once its work is done. Types 17 to 28
     * delegate to the private methods above. Any value without its own case runs the default
     * continuation branch at the end.
     */
    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                {
                    // Task 0. Handles the end of a trigger URI registration. A failed future
                    // reports its cause to the callback. A successful one marks the callback done,
                    // resets the retry state, and asks the consent manager to process triggers
                    // again.
                    RegistrationCallback callback = (RegistrationCallback) this.owner;
                    ResultFuture future = (ResultFuture) this.argument;
                    try {
                        // The future's value is discarded; only whether it succeeded matters.
                        // ExecutionException is unwrapped to its cause, while other runtime
                        // exceptions and errors are passed to onFailure unchanged.
                        FutureUtils.getDone(future);
                    } catch (ExecutionException e) {
                        callback.onFailure(e.getCause());
                        return;
                    } catch (RuntimeException | Error e) {
                        callback.onFailure(e);
                        return;
                    }
                    ConsentManager consentManager = (ConsentManager) callback.manager;
                    consentManager.checkOnWorkerThread();
                    callback.markDone();
                    // Clearing the pending flag and resetting the backoff to 1 after a success
                    // means a later failure starts its backoff from the lowest step again.
                    consentManager.triggerFetchPending = false;
                    consentManager.triggerBackoff = 1;
                    AppLogger logger = ((AppMeasurementContext) consentManager.context).logger;
                    AppMeasurementContext.checkInitialized(logger);
                    logger.debug.withArg("Successfully registered trigger URI", ((TriggerInfo) callback.trigger).uri);
                    // processTriggers runs only after the state reset, so it sees no fetch
                    // pending.
                    consentManager.processTriggers();
                    return;
                }
            case 1:
                {
                    // Task 1. Delivers the typeface in owner to the holder's callback. If no
                    // callback is set, the typeface is simply dropped.
                    FontRequestHolder holder = (FontRequestHolder) this.argument;
                    Typeface typeface = (Typeface) this.owner;
                    FontCallback callback = (FontCallback) holder.callback;
                    if (callback != null) {
                        callback.onFontRetrieved(typeface);
                    }
                    return;
                }
            case 2:
                ((ValueConsumer) this.argument).accept(this.owner);
                return;
            case 3:
                ((EventHandler) this.argument).handle((EventPayload) this.owner);
                return;
            case 4:
                // Task 4. The settable result in argument always ends up completed exceptionally:
                // the IllegalStateException built here is caught and stored as its exception.
                try {
                    ((Worker) this.owner).getClass();
                    throw new IllegalStateException("Expedited WorkRequests require a Worker to provide an implementation for \n `getForegroundInfo()`");
                } catch (Throwable e) {
                    ((SettableResult) this.argument).setException(e);
                    return;
                }
            case 5:
                // Task 5. Skips all work if the owner's future already holds a CancellationMarker.
                // Otherwise it waits for the argument future and then completes the owner's future
                // with the value of the worker's startWork().
                if (!(((ServiceInfo2) this.owner).future.value instanceof CancellationMarker)) {
                    try {
                        ((ResultFuture) this.argument).get();
                        LogManager logManager = LogManager.getInstance();
                        int logId = ServiceInfo2.LOG_ID;
                        String className = ((ServiceInfo2) this.owner).clientSession.className;
                        logManager.getClass();
                        ServiceInfo2 serviceInfo = (ServiceInfo2) this.owner;
                        serviceInfo.future.set(serviceInfo.worker.startWork());
                    } catch (Throwable e) {
                        ((ServiceInfo2) this.owner).future.setException(e);
                    }
                }
                return;
            case 6:
                {
                    LogManager logManager = LogManager.getInstance();
                    int logId = WorkScheduler.LOG_ID;
                    // Task 6. Wraps the single session in a one-element array because the
                    // delegate's schedule() takes an array of sessions.
                    ClientSession[] sessions = {(ClientSession) this.argument};
                    logManager.getClass();
                    ((WorkScheduler) this.owner).delegate.schedule(sessions);
                    return;
                }
            case 7:
                {
                    // Task 7. Resumes the continuation with the future's value. If getting the
                    // value throws, the cause is unwrapped when present. For example, an
                    // ExecutionException wrapping X resumes with a failure holding X, while a
                    // CancellationException with no cause cancels the continuation with that
                    // exception itself.
                    ResumableContinuation continuation = (ResumableContinuation) this.owner;
                    try {
                        continuation.resumeWith(((ResultFuture) this.argument).get());
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause == null) {
                            cause = e;
                        }
                        if (e instanceof CancellationException) {
                            continuation.cancel(cause);
                        } else {
                            continuation.resumeWith(FailureFactory.failure(cause));
                        }
                    }
                    return;
                }
            case 8:
                {
                    // Task 8. On the main thread this same runnable is reposted to the host's
                    // scheduler, so the body below only runs on another thread.
                    ScheduledTaskHost host = (ScheduledTaskHost) this.argument;
                    host.ensureReady();
                    if (ThreadChecks.isMainThread()) {
                        host.getScheduler().post(this);
                    } else {
                        DelayedTask delayedTask = (DelayedTask) this.owner;
                        // A scheduledAt of zero means "not scheduled". Reading the value and then
                        // clearing it means the task executes at most once per schedule: a second
                        // run sees 0 and does nothing.
                        boolean wasScheduled = delayedTask.scheduledAt != 0L;
                        delayedTask.scheduledAt = 0L;
                        if (wasScheduled) {
                            delayedTask.execute();
                        }
                    }
                    return;
                }
            case 9:
                {
                    // Task 9. Must run on the measurement worker thread. It builds a bundle
                    // holding the requesting package name, sends it over the service binder, and
                    // reads back a Bundle reply.
                    ReferrerRequest request = (ReferrerRequest) this.owner;
                    AppMeasurementContext measurement = ((ReferrerReader) request.reader).measurement;
                    WorkerThread scheduler = measurement.scheduler;
                    AppMeasurementContext.checkInitialized(scheduler);
                    scheduler.checkOnWorkerThread();
                    Bundle bundle = new Bundle();
                    bundle.putString("package_name", (String) request.packageName);
                    c0_2 referrerService = (c0_2) this.argument;
                    try {
                        x_2 binder = (a0_2) referrerService;
                        // The request parcel comes from binder.g(), the bundle is written into it
                        // by z_2.b, the call is made with binder.c, and z_2.a reads the reply as a
                        // Bundle.
                        Parcel parcel = binder.g();
                        com.google.android.gms.internal.measurement.z_2.b(parcel, bundle);
                        Parcel reply = binder.c(parcel, 1);
                        Bundle response = (Bundle) com.google.android.gms.internal.measurement.z_2.a(reply,
                                Bundle.CREATOR);
                        reply.recycle();
                        // A null reply is only logged. Any exception from the exchange is logged
                        // with its message and does not leave this branch early.
                        if (response == null) {
                            AppLogger logger = measurement.logger;
                            AppMeasurementContext.checkInitialized(logger);
                            logger.error.message("Install Referrer Service returned a null response");
                        }
                    } catch (Exception e) {
                        AppLogger logger = measurement.logger;
                        AppMeasurementContext.checkInitialized(logger);
                        logger.error.withArg("Exception occurred while retrieving the Install Referrer", e.getMessage());
                    }
                    WorkerThread sameScheduler = measurement.scheduler;
                    AppMeasurementContext.checkInitialized(sameScheduler);
                    sameScheduler.checkOnWorkerThread();
                    throw new IllegalStateException("Unexpected call on client side");
                }
            case 10:
                {
                    // Task 10. Start-up of the measurement context, run once on the worker thread.
                    // UNINITIALIZED is held in a local because it is the comparison value that
                    // means "no manifest default", used throughout the consent steps below.
                    ConsentStatus uninitialized = ConsentStatus.UNINITIALIZED;
                    AppMeasurementContext context = (AppMeasurementContext) this.owner;
                    InitParams initParams = (InitParams) this.argument;
                    WorkerThread scheduler = context.scheduler;
                    AppLogger logger = context.logger;
                    PreferenceStore preferences = context.preferences;
                    DataHelper utils = context.utils;
                    // The thread check comes first because every component below is created and
                    // mutated here without locks, which depends on running only on the worker
                    // thread.
                    AppMeasurementContext.checkInitialized(scheduler);
                    scheduler.checkOnWorkerThread();
                    MeasurementConfig config = context.config;
                    ((AppMeasurementContext) config.context).getClass();
                    // These four components are created, initialized and attached to the context
                    // in order. Later steps read them back from the context, for example
                    // identity.getAppId() in the logging below.
                    EnvironmentInfo environmentInfo = new EnvironmentInfo(context);
                    environmentInfo.initializeComponent();
                    context.environmentInfo = environmentInfo;
                    u0_2 dynamiteParams = initParams.dynamiteParams;
                    // With no dynamite parameters, the dynamite version recorded in the identity
                    // is 0.
                    long dynamiteVersion = dynamiteParams != null ? dynamiteParams.o : 0L;
                    AppIdentity identity = new AppIdentity(context, initParams.sdkVersion, dynamiteVersion);
                    identity.initialize();
                    context.identity = identity;
                    LocalStore localStore = new LocalStore(context);
                    localStore.initialize();
                    context.localStore = localStore;
                    ScreenTracker screenTracker = new ScreenTracker(context);
                    screenTracker.initialize();
                    context.screenTracker = screenTracker;

                    // Utilities: random id
                    boolean utilsInitialized = utils.initialized;
                    AppMeasurementContext utilsContext = (AppMeasurementContext) utils.context;
                    // Each component below is guarded by its own initialized flag. Running this
                    // branch a second time on the same context throws "Can't initialize twice" at
                    // the first component.
                    if (utilsInitialized) {
                        throw new IllegalStateException("Can't initialize twice");
                    }
                    utils.checkOnWorkerThread();
                    Random random = new SecureRandom();
                    long nextLong = random.nextLong();
                    // A random id of zero is treated as unusable and drawn once more. A second
                    // zero only logs a warning, and the last value drawn is stored either way.
                    if (nextLong == 0L) {
                        nextLong = random.nextLong();
                        if (nextLong == 0L) {
                            AppLogger utilsLogger = ((AppMeasurementContext) utils.context).logger;
                            AppMeasurementContext.checkInitialized(utilsLogger);
                            utilsLogger.warning.message("Utils falling back to Random for random id");
                        }
                    }
                    utils.randomId.set(nextLong);
                    // Each component adds one to componentsInitialized. The total is compared with
                    // componentCount further down to report components that were not initialized.
                    utilsContext.componentsInitialized.incrementAndGet();
                    utils.initialized = true;

                    // Preferences
                    if (preferences.initialized) {
                        throw new IllegalStateException("Can't initialize twice");
                    }
                    // Mode 0 is Context.MODE_PRIVATE. The preferences file name here must stay the
                    // same for stored data to be read back on later starts.
                    preferences.sharedPreferences = ((AppMeasurementContext) preferences.context).appContext
                            .getSharedPreferences("com.google.android.gms.measurement.prefs", 0);
                    // hasBeenOpened keeps the value read before the write below, so it is false on
                    // the very first start and true on every start after that.
                    preferences.hasBeenOpened = preferences.sharedPreferences.getBoolean("has_been_opened", false);
                    if (!preferences.hasBeenOpened) {
                        SharedPreferences.Editor editor = preferences.sharedPreferences.edit();
                        editor.putBoolean("has_been_opened", true);
                        editor.apply();
                    }
                    // A negative monitor interval from the flag is clamped to 0 before the health
                    // monitor is built.
                    preferences.healthMonitor = new HealthMonitor(preferences,
                            Math.max(0L, ((Long) MeasurementFlags.MONITOR_INTERVAL.get(null)).longValue()));
                    ((AppMeasurementContext) preferences.context).componentsInitialized.incrementAndGet();
                    preferences.initialized = true;

                    // App identity
                    AppIdentity identityComponent = context.identity;
                    if (identityComponent.initialized) {
                        throw new IllegalStateException("Can't initialize twice");
                    }
                    AppMeasurementContext identityContext = (AppMeasurementContext) identityComponent.context;
                    AppLogger identityLogger = identityContext.logger;
                    AppLogger appLogger = identityContext.logger;
                    AppMeasurementContext.checkInitialized(identityLogger);
                    identityLogger.verbose.withArgs("sdkVersion bundled with app, dynamiteVersion",
                            identityComponent.sdkVersion, identityComponent.dynamiteVersion);
                    Context appContext = identityContext.appContext;
                    String packageName = appContext.getPackageName();
                    PackageManager packageManager = appContext.getPackageManager();
                    String emptyId = "";
                    String versionName = "Unknown";
                    String installer = "unknown";
                    String appName;
                    int versionCode;
                    // The labeled blocks pick one of three outcomes. Full package info leaves
                    // through packageLookup with real values. A NameNotFoundException exits
                    // infoFailed: versionName stays "Unknown" and versionCode becomes
                    // Integer.MIN_VALUE. A null PackageManager, or getPackageInfo returning null,
                    // exits noPackageInfo, and everything is set to the "Unknown" values.
                    packageLookup: {
                        noPackageInfo: {
                            if (packageManager != null) {
                                try {
                                    // If getInstallerPackageName throws IllegalArgumentException,
                                    // the error is logged and installer keeps its starting value
                                    // "unknown".
                                    installer = packageManager.getInstallerPackageName(packageName);
                                } catch (IllegalArgumentException e) {
                                    AppMeasurementContext.checkInitialized(appLogger);
                                    appLogger.error.withArg("Error retrieving app installer package name. appId",
                                            AppLogger.safeId(packageName));
                                }
                                // A null installer becomes "manual_install" and
                                // "com.android.vending" becomes the empty string. Any other
                                // installer name is kept unchanged.
                                if (installer == null) {
                                    installer = "manual_install";
                                } else if ("com.android.vending".equals(installer)) {
                                    installer = "";
                                }
                                infoFailed: {
                                    PackageInfo packageInfo;
                                    try {
                                        packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
                                        if (packageInfo == null) {
                                            // Leaving noPackageInfo here skips the "PackageManager
                                            // is null" log, because that log sits inside the
                                            // block, and goes straight to the all-unknown values.
                                            break noPackageInfo;
                                        }
                                        CharSequence applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                                        // A null or empty application label is recorded as
                                        // "Unknown".
                                        if (!TextUtils.isEmpty(applicationLabel)) {
                                            appName = applicationLabel.toString();
                                        } else {
                                            appName = "Unknown";
                                        }
                                    } catch (PackageManager.NameNotFoundException e) {
                                        appName = "Unknown";
                                        break infoFailed;
                                    }
                                    versionName = packageInfo.versionName;
                                    versionCode = packageInfo.versionCode;
                                    break packageLookup;
                                }
                                AppMeasurementContext.checkInitialized(appLogger);
                                appLogger.error.withArgs("Error retrieving package info. appId, appName",
                                        AppLogger.safeId(packageName), appName);
                                // Integer.MIN_VALUE stands for an unknown version code on both
                                // failure paths.
                                versionCode = Integer.MIN_VALUE;
                                break packageLookup;
                            }
                            AppMeasurementContext.checkInitialized(appLogger);
                            appLogger.error.withArg("PackageManager is null, app identity information might be inaccurate. appId",
                                    AppLogger.safeId(packageName));
                        }
                        versionCode = Integer.MIN_VALUE;
                        appName = "Unknown";
                        versionName = "Unknown";
                    }
                    identityComponent.packageName = packageName;
                    identityComponent.installerPackage = installer;
                    identityComponent.versionName = versionName;
                    identityComponent.versionCode = versionCode;
                    identityComponent.appName = appName;
                    identityComponent.installTime = 0L;
                    int state = identityContext.getState();
                    // The state only selects a log message. 0 means enabled, and 1, 3, 4, 6, 7 and
                    // 8 have their own messages. Any other value logs "disabled" and also the
                    // invalid-state monitor error.
                    switch (state) {
                        case 0:
                            AppMeasurementContext.checkInitialized(appLogger);
                            appLogger.verbose.message("App measurement collection enabled");
                            break;
                        case 1:
                            AppMeasurementContext.checkInitialized(appLogger);
                            appLogger.info.message("App measurement deactivated via the manifest");
                            break;
                        case 3:
                            AppMeasurementContext.checkInitialized(appLogger);
                            appLogger.info.message("App measurement disabled by setAnalyticsCollectionEnabled(false)");
                            break;
                        case 4:
                            AppMeasurementContext.checkInitialized(appLogger);
                            appLogger.info.message("App measurement disabled via the manifest");
                            break;
                        case 6:
                            AppMeasurementContext.checkInitialized(appLogger);
                            appLogger.warningMonitor.message("App measurement deactivated via resources. This method is being deprecated. Please refer to https://firebase.google.com/support/guides/disable-analytics");
                            break;
                        case 7:
                            AppMeasurementContext.checkInitialized(appLogger);
                            appLogger.info.message("App measurement disabled via the global data collection setting");
                            break;
                        case 8:
                            AppMeasurementContext.checkInitialized(appLogger);
                            appLogger.info.message("App measurement disabled due to denied storage consent");
                            break;
                        default:
                            AppMeasurementContext.checkInitialized(appLogger);
                            appLogger.info.message("App measurement disabled");
                            AppMeasurementContext.checkInitialized(appLogger);
                            appLogger.errorMonitor.message("Invalid scion state in identity");
                            break;
                    }
                    // The app id starts as the empty string, so it stays empty if resolve() throws
                    // IllegalStateException.
                    identityComponent.googleAppId = "";
                    try {
                        String resolvedAppId = AppIdResolver.resolve(appContext, identityContext.customAppId);
                        identityComponent.googleAppId = !TextUtils.isEmpty(resolvedAppId) ? resolvedAppId : emptyId;
                        // The "enabled" line with the package and app id is logged only for state
                        // 0.
                        if (state == 0) {
                            AppMeasurementContext.checkInitialized(appLogger);
                            appLogger.verbose.withArgs("App measurement enabled for app package, google app id",
                                    identityComponent.packageName, identityComponent.googleAppId);
                        }
                    } catch (IllegalStateException e) {
                        AppMeasurementContext.checkInitialized(appLogger);
                        appLogger.error.withArgs("Fetching Google App Id failed with exception. appId",
                                AppLogger.safeId(packageName), e);
                    }
                    identityComponent.safelistedEvents = null;
                    MeasurementConfig identityConfig = identityContext.config;
                    AppMeasurementContext configContext = (AppMeasurementContext) identityConfig.context;
                    NullChecks.checkNotEmpty("analytics.safelisted_events");
                    BaseBundle metadata = identityConfig.getMetadata();
                    Integer resourceId;
                    // The safelist is configured as a string-array resource id stored in the
                    // manifest metadata. A null metadata bundle is logged as an error, while a
                    // missing key quietly means no list.
                    if (metadata == null) {
                        AppLogger configLogger = configContext.logger;
                        AppMeasurementContext.checkInitialized(configLogger);
                        configLogger.error.message("Failed to load metadata: Metadata bundle is null");
                        resourceId = null;
                    } else if (metadata.containsKey("analytics.safelisted_events")) {
                        resourceId = metadata.getInt("analytics.safelisted_events");
                    } else {
                        resourceId = null;
                    }
                    List<String> list;
                    if (resourceId != null) {
                        try {
                            // A resource id that cannot be found is logged, and the list stays
                            // null.
                            String[] stringArray = configContext.appContext.getResources().getStringArray(resourceId);
                            if (stringArray != null) {
                                list = Arrays.asList(stringArray);
                            } else {
                                list = null;
                            }
                        } catch (Resources.NotFoundException e) {
                            AppLogger configLogger = configContext.logger;
                            AppMeasurementContext.checkInitialized(configLogger);
                            configLogger.error.withArg("Failed to load string array from metadata: resource not found", e);
                            list = null;
                        }
                    } else {
                        list = null;
                    }
                    // The list is kept only when every entry is a valid event name
                    boolean keepList = true;
                    if (list != null) {
                        // An empty list is rejected with a warning. In a non-empty list, the first
                        // invalid name rejects the whole list; for example, a valid first name
                        // followed by an invalid second name still leaves safelistedEvents null.
                        if (list.isEmpty()) {
                            AppMeasurementContext.checkInitialized(appLogger);
                            appLogger.warningMonitor.message("Safelisted event list is empty. Ignoring");
                            keepList = false;
                        } else {
                            for (String event : list) {
                                DataHelper eventUtils = identityContext.utils;
                                AppMeasurementContext.checkPresent(eventUtils);
                                if (!eventUtils.isValidName("safelisted event", event)) {
                                    keepList = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (keepList) {
                        identityComponent.safelistedEvents = list;
                    }
                    if (packageManager != null) {
                        // The instant-app flag is stored as 1 or 0, and it is 0 whenever there is
                        // no PackageManager.
                        identityComponent.instantApp = AppChecks.isInstantApp(appContext) ? 1 : 0;
                    } else {
                        identityComponent.instantApp = 0;
                    }
                    ((AppMeasurementContext) identityComponent.context).componentsInitialized.incrementAndGet();
                    identityComponent.initialized = true;

                    // Job scheduler
                    JobSchedulerHelper jobSchedulerHelper = new JobSchedulerHelper(context);
                    jobSchedulerHelper.initialize();
                    context.jobSchedulerHelper = jobSchedulerHelper;
                    if (jobSchedulerHelper.initialized) {
                        throw new IllegalStateException("Can't initialize twice");
                    }
                    // The JobScheduler comes from the "jobscheduler" system service. This helper
                    // is counted as initialized like the components above.
                    jobSchedulerHelper.jobScheduler = (JobScheduler) ((AppMeasurementContext) jobSchedulerHelper.context)
                            .appContext.getSystemService("jobscheduler");
                    ((AppMeasurementContext) jobSchedulerHelper.context).componentsInitialized.incrementAndGet();
                    jobSchedulerHelper.initialized = true;
                    AppMeasurementContext.checkInitialized(logger);
                    LogChannel debug = logger.debug;
                    LogChannel info = logger.info;
                    LogChannel verbose = logger.verbose;
                    LogChannel error = logger.error;
                    config.loadVersion();
                    info.withArg("App measurement initialized, version", 133005L);
                    AppMeasurementContext.checkInitialized(logger);
                    info.message("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                    String appId = identity.getAppId();
                    // The faster-debug check compares the app id with the configured faster-debug
                    // app and only chooses which hint message to log.
                    if (utils.isFasterDebugEnabled(appId, config.fasterDebugApp)) {
                        AppMeasurementContext.checkInitialized(logger);
                        info.message("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.");
                    } else {
                        AppMeasurementContext.checkInitialized(logger);
                        info.message("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                                .concat(String.valueOf(appId)));
                    }
                    AppMeasurementContext.checkInitialized(logger);
                    debug.message("Debug-level message logging enabled");
                    int componentCount = context.componentCount;
                    AtomicInteger initializedCount = context.componentsInitialized;
                    // A mismatch between the expected and actual initialized counts is only
                    // logged. Start-up continues either way.
                    if (componentCount != initializedCount.get()) {
                        AppMeasurementContext.checkInitialized(logger);
                        error.withArgs("Not all components initialized", context.componentCount, initializedCount.get());
                    }
                    context.started = true;
                    long startTime = context.startTime;
                    ConsentType analyticsStorage = ConsentType.ANALYTICS_STORAGE;
                    ConsentManager consentManager = context.consentManager;
                    WorkerThread workerThread = context.scheduler;
                    AppMeasurementContext.checkInitialized(workerThread);
                    workerThread.checkOnWorkerThread();
                    AppMeasurementContext.checkComponent(context.jobSchedulerHelper);
                    int triggerState = context.jobSchedulerHelper.getTriggerSupportState();
                    l8_2.a();
                    boolean triggersEnabled = config.isFlagEnabled(null, MeasurementFlags.TRIGGER_URIS);
                    // A trigger support state of 2 means a trigger job is scheduled, and it also
                    // forces the receiver registration below.
                    boolean scheduleJob = triggerState == 2;

                    // Trigger receiver
                    boolean registerReceiver = false;
                    if (triggersEnabled) {
                        utils.checkOnWorkerThread();
                        if (utils.getTriggerSupport() == 1L) {
                            registerReceiver = true;
                        }
                    }
                    // The receiver is registered when trigger URIs are enabled and utils reports
                    // support 1, or when scheduleJob is set. For example, state 2 with the flag
                    // off still registers the receiver and schedules the job.
                    if (registerReceiver || scheduleJob) {
                        utils.checkOnWorkerThread();
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                        filter.addAction("com.google.android.gms.measurement.BATCHES_AVAILABLE");
                        AppReceiver receiver = new AppReceiver(utilsContext);
                        Context receiverContext = utilsContext.appContext;
                        // From API 33 the registration goes through ReceiverCompat33, and older
                        // versions use ReceiverCompat. Both receive the same filter and flag
                        // value.
                        if (Build.VERSION.SDK_INT >= 33) {
                            ReceiverCompat33.register(receiverContext, receiver, filter, null, null, 2);
                        } else {
                            ReceiverCompat.register(receiverContext, receiver, filter, null, null, 2);
                        }
                        AppLogger receiverLogger = utilsContext.logger;
                        AppMeasurementContext.checkInitialized(receiverLogger);
                        receiverLogger.debug.message("Registered app receiver");
                        if (scheduleJob) {
                            AppMeasurementContext.checkComponent(context.jobSchedulerHelper);
                            context.jobSchedulerHelper.scheduleTriggerJob((Long) MeasurementFlags.TRIGGER_JOB_DELAY.get(null));
                        }
                    }

                    // Default consent from the manifest
                    StringPref appInstanceIdPref = preferences.appInstanceIdPref;
                    ConsentSettings storedConsent = preferences.getConsent();
                    int storedSource = storedConsent.source;
                    ConsentStatus adStorageDefault = config.getDefaultConsent("google_analytics_default_allow_ad_storage", false);
                    ConsentStatus analyticsDefault = config.getDefaultConsent("google_analytics_default_allow_analytics_storage", false);
                    ConsentSettings manifestConsent;
                    // The manifest defaults win only if at least one is set and source -10 may
                    // override the stored consent_source, which defaults to 100 when absent. The
                    // resulting map holds both statuses, including an UNINITIALIZED one.
                    if ((adStorageDefault != uninitialized || analyticsDefault != uninitialized)
                            && ConsentSettings.canOverride(-10, preferences.getPrefs().getInt("consent_source", 100))) {
                        EnumMap<ConsentType, ConsentStatus> map = new EnumMap<>(ConsentType.class);
                        map.put(ConsentType.AD_STORAGE, adStorageDefault);
                        map.put(analyticsStorage, analyticsDefault);
                        manifestConsent = new ConsentSettings(map, -10);
                    } else {
                        // With no manifest default applied, a non-empty GMP app id and a stored
                        // source of 0, 10, 30 or 40 lead to empty -10 settings being applied with
                        // false as the second argument.
                        if (!TextUtils.isEmpty(context.getIdentity().getGmpAppId())
                                && (storedSource == 0 || storedSource == 30 || storedSource == 10 || storedSource == 40)) {
                            AppMeasurementContext.checkStarted(consentManager);
                            consentManager.applyConsent(new ConsentSettings(-10), false);
                        }
                        manifestConsent = null;
                    }
                    // Manifest consent is applied with true as the second argument. Otherwise the
                    // stored settings are what get recorded below.
                    if (manifestConsent != null) {
                        AppMeasurementContext.checkStarted(consentManager);
                        consentManager.applyConsent(manifestConsent, true);
                    } else {
                        manifestConsent = storedConsent;
                    }
                    AppMeasurementContext.checkStarted(consentManager);
                    AppMeasurementContext consentContext = (AppMeasurementContext) consentManager.context;
                    consentManager.recordConsent(manifestConsent);
                    preferences.checkOnWorkerThread();
                    // The stored DMA consent source is parsed from preferences, and a missing
                    // entry is passed to parse() as null.
                    int dmaSource = DmaConsent.parse(preferences.getPrefs().getString("dma_consent_settings", null)).source;
                    // The ad personalization default is only logged. It does not change any
                    // consent here.
                    ConsentStatus adPersonalizationDefault = config.getDefaultConsent("google_analytics_default_allow_ad_personalization_signals", true);
                    if (adPersonalizationDefault != uninitialized) {
                        AppMeasurementContext.checkInitialized(logger);
                        verbose.withArg("Default ad personalization consent from Manifest", adPersonalizationDefault);
                    }
                    ConsentStatus adUserDataDefault = config.getDefaultConsent("google_analytics_default_allow_ad_user_data", true);
                    // DMA precedence works as follows. A manifest ad-user-data default that source
                    // -10 may override is applied first. Otherwise a non-empty GMP app id with
                    // source 0 or 30 applies an empty -10 consent. Otherwise, with no GMP app id,
                    // a bundle carried by the dynamite parameters may be applied with source 30.
                    if (adUserDataDefault != uninitialized && ConsentSettings.canOverride(-10, dmaSource)) {
                        AppMeasurementContext.checkStarted(consentManager);
                        EnumMap<ConsentType, ConsentStatus> map = new EnumMap<>(ConsentType.class);
                        map.put(ConsentType.AD_USER_DATA, adUserDataDefault);
                        consentManager.applyDmaConsent(new DmaConsent(map, -10, null, null), true);
                    } else if (!TextUtils.isEmpty(context.getIdentity().getGmpAppId()) && (dmaSource == 0 || dmaSource == 30)) {
                        AppMeasurementContext.checkStarted(consentManager);
                        consentManager.applyDmaConsent(new DmaConsent((Boolean) null, -10, (Boolean) null, (String) null), true);
                    } else if (TextUtils.isEmpty(context.getIdentity().getGmpAppId()) && dynamiteParams != null) {
                        Bundle consentBundle = dynamiteParams.r;
                        if (consentBundle != null && ConsentSettings.canOverride(30, dmaSource)) {
                            DmaConsent bundleConsent = DmaConsent.fromBundle(30, consentBundle);
                            // Applied only when at least one status is set
                            for (Object status : bundleConsent.statuses.values()) {
                                if ((ConsentStatus) status != uninitialized) {
                                    AppMeasurementContext.checkStarted(consentManager);
                                    consentManager.applyDmaConsent(bundleConsent, true);
                                    break;
                                }
                            }
                        }
                    }
                    Boolean tcfEnabled = config.getBoolean("google_analytics_tcf_data_enabled");
                    // A missing TCF setting counts as enabled, so the TCF client is turned off
                    // only by an explicit false.
                    if (tcfEnabled == null || tcfEnabled) {
                        AppMeasurementContext.checkInitialized(logger);
                        debug.message("TCF client enabled.");
                        AppMeasurementContext.checkStarted(consentManager);
                        consentManager.checkOnWorkerThread();
                        AppLogger consentLogger = consentContext.logger;
                        AppMeasurementContext.checkInitialized(consentLogger);
                        consentLogger.debug.message("Register tcfPrefChangeListener.");
                        // The TCF task and listener are created only once and reused on later
                        // registrations, so the same listener object is registered on the TCF
                        // preferences each time.
                        if (consentManager.tcfListener == null) {
                            consentManager.tcfTask = new ScheduledCheck(consentManager, consentContext, 2);
                            consentManager.tcfListener = new PrefChangeListener(consentManager);
                        }
                        PreferenceStore consentPrefs = consentContext.preferences;
                        AppMeasurementContext.checkPresent(consentPrefs);
                        consentPrefs.getTcfPrefs().registerOnSharedPreferenceChangeListener(consentManager.tcfListener);
                        AppMeasurementContext.checkStarted(consentManager);
                        consentManager.updateTcf();
                    }
                    FirstOpenTracker firstOpen = preferences.firstOpenTime;
                    // The first-open time is written only while it is still 0, so later starts
                    // keep the original time.
                    if (firstOpen.get() == 0L) {
                        AppMeasurementContext.checkInitialized(logger);
                        verbose.withArg("Persisting first open", startTime);
                        firstOpen.set(startTime);
                    }
                    AppMeasurementContext.checkStarted(consentManager);
                    TcfState tcfState = consentManager.tcfState;
                    // Stale state in an active TCF is handled by clearing the deferred preference.
                    if (tcfState.isActive() && tcfState.isStale()) {
                        PreferenceStore statePrefs = tcfState.context.preferences;
                        AppMeasurementContext.checkPresent(statePrefs);
                        statePrefs.deferredPref.set(null);
                    }
                    // When measurement is disabled but collection is enabled, the missing
                    // permissions and components are logged before the final "uploading is not
                    // possible" error. Nothing here changes state.
                    if (!context.isEnabled()) {
                        if (context.isCollectionEnabled()) {
                            if (!utils.hasPermission("android.permission.INTERNET")) {
                                AppMeasurementContext.checkInitialized(logger);
                                error.message("App is missing INTERNET permission");
                            }
                            if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                                AppMeasurementContext.checkInitialized(logger);
                                error.message("App is missing ACCESS_NETWORK_STATE permission");
                            }
                            Context measurementAppContext = context.appContext;
                            // The receiver and service registration checks are skipped for
                            // privileged packages and on the service side.
                            if (!PackageChecks.of(measurementAppContext).isPrivileged() && !config.isServiceSide()) {
                                if (!DataHelper.isReceiverEnabled(measurementAppContext)) {
                                    AppMeasurementContext.checkInitialized(logger);
                                    error.message("AppMeasurementReceiver not registered/enabled");
                                }
                                if (!DataHelper.isServiceEnabled(measurementAppContext)) {
                                    AppMeasurementContext.checkInitialized(logger);
                                    error.message("AppMeasurementService not registered/enabled");
                                }
                            }
                            AppMeasurementContext.checkInitialized(logger);
                            error.message("Uploading is not possible. App measurement disabled");
                        }
                    } else {
                        if (!TextUtils.isEmpty(context.getIdentity().getGmpAppId())) {
                            String gmpAppId = context.getIdentity().getGmpAppId();
                            preferences.checkOnWorkerThread();
                            String storedAppId = preferences.getPrefs().getString("gmp_app_id", null);
                            boolean empty = TextUtils.isEmpty(gmpAppId);
                            boolean emptyStored = TextUtils.isEmpty(storedAppId);
                            // A reset happens only when both the current and the stored app id are
                            // non-empty and differ. For example, a stored value of "A" and a
                            // current value of "B" reset the data, while a missing stored id just
                            // records the current one.
                            if (!empty && !emptyStored) {
                                NullChecks.checkNotNull(gmpAppId);
                                if (!gmpAppId.equals(storedAppId)) {
                                    AppMeasurementContext.checkInitialized(logger);
                                    info.message("Rechecking which service to use due to a GMP App Id change");
                                    preferences.checkOnWorkerThread();
                                    preferences.checkOnWorkerThread();
                                    Boolean measurementEnabled;
                                    // measurement_enabled is read before the clear and written
                                    // back afterwards, so it is the only preference that survives
                                    // an app id change.
                                    if (preferences.getPrefs().contains("measurement_enabled")) {
                                        measurementEnabled = preferences.getPrefs().getBoolean("measurement_enabled", true);
                                    } else {
                                        measurementEnabled = null;
                                    }
                                    SharedPreferences.Editor editor = preferences.getPrefs().edit();
                                    editor.clear();
                                    editor.apply();
                                    if (measurementEnabled != null) {
                                        preferences.checkOnWorkerThread();
                                        SharedPreferences.Editor restoreEditor = preferences.getPrefs().edit();
                                        restoreEditor.putBoolean("measurement_enabled", measurementEnabled);
                                        restoreEditor.apply();
                                    }
                                    // After the app id change, the local store is reset, the
                                    // service is reconnected, the first-open time is set to this
                                    // start, and the instance id is cleared.
                                    context.getLocalStore().reset();
                                    context.screenTracker.disconnect();
                                    context.screenTracker.connect();
                                    firstOpen.set(startTime);
                                    appInstanceIdPref.set(null);
                                }
                            }
                            String currentAppId = context.getIdentity().getGmpAppId();
                            preferences.checkOnWorkerThread();
                            SharedPreferences.Editor editor = preferences.getPrefs().edit();
                            editor.putString("gmp_app_id", currentAppId);
                            editor.apply();
                        }
                        // Without analytics storage consent, the stored app instance id is cleared
                        // before it is copied into the consent manager.
                        if (!preferences.getConsent().isGranted(analyticsStorage)) {
                            appInstanceIdPref.set(null);
                        }
                        AppMeasurementContext.checkStarted(consentManager);
                        String storedInstanceId = appInstanceIdPref.get();
                        consentManager.storedIdRef.set(storedInstanceId);
                        try {
                            // Loading this class only checks whether remote config is present. If
                            // it is absent, any stored rollouts are logged and cleared.
                            utilsContext.appContext.getClassLoader().loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                        } catch (ClassNotFoundException e) {
                            StringPref rolloutsPref = preferences.rolloutsPref;
                            if (!TextUtils.isEmpty(rolloutsPref.get())) {
                                AppMeasurementContext.checkInitialized(logger);
                                logger.warning.message("Remote config removed with active feature rollouts");
                                rolloutsPref.set(null);
                            }
                        }
                        if (!TextUtils.isEmpty(context.getIdentity().getGmpAppId())) {
                            boolean collectionEnabled = context.isCollectionEnabled();
                            SharedPreferences sharedPreferences = preferences.sharedPreferences;
                            // The deferred-collection default is written only when neither the
                            // preferences nor the config define it. Its value is the opposite of
                            // collectionEnabled.
                            if ((sharedPreferences == null ? true : !sharedPreferences.contains("deferred_analytics_collection"))
                                    && !config.hasDeferredSetting()) {
                                preferences.setDeferredCollection(!collectionEnabled);
                            }
                            if (collectionEnabled) {
                                AppMeasurementContext.checkStarted(consentManager);
                                consentManager.onCollectionEnabled();
                            }
                            SessionTracker sessionTracker = context.sessionTracker;
                            AppMeasurementContext.checkStarted(sessionTracker);
                            sessionTracker.idleTimer.start();
                            context.getScreenTracker().fetchAppInstanceId(new AtomicReference<>());
                            context.getScreenTracker().sendConsent(preferences.consentBundle.read());
                        }
                    }
                    l8_2.a();
                    if (config.isFlagEnabled(null, MeasurementFlags.TRIGGER_URIS)) {
                        utils.checkOnWorkerThread();
                        if (utils.getTriggerSupport() == 1L) {
                            // The delay is max(500, bootDelaySeconds*1000 + jitter -
                            // elapsedRealtime), with jitter between 0 and 4999. For example, 30 s,
                            // jitter 2000 and 10000 ms since boot give 22000 ms, while a device
                            // long past boot gets the 500 ms floor.
                            long bootDelaySeconds = ((Integer) MeasurementFlags.BOOT_DELAY_SECONDS.get(null)).intValue();
                            int jitter = new Random().nextInt(5000);
                            context.clock.getClass();
                            long max = Math.max(500L, bootDelaySeconds * 1000L + jitter - SystemClock.elapsedRealtime());
                            if (max > 500L) {
                                AppMeasurementContext.checkInitialized(logger);
                                verbose.withArg("Waiting to fetch trigger URIs until some time after boot. Delay in millis", max);
                            }
                            AppMeasurementContext.checkStarted(consentManager);
                            consentManager.checkOnWorkerThread();
                            // The trigger check task is created once and rescheduled with the new
                            // delay on later starts.
                            if (consentManager.triggerTask == null) {
                                consentManager.triggerTask = new ScheduledCheck(consentManager, consentContext, 0);
                            }
                            consentManager.triggerTask.schedule(max);
                        }
                    }
                    // The start-up flag is set last, so it is only set when none of the steps
                    // above threw.
                    preferences.startupFlag.set(true);
                    return;
                }
            case 11:
                {
                    // Task 11. A conditional property with a null value is cleared, and any other
                    // value is set. Nothing happens if the app id has no stored app info.
                    EventManager eventManager = ((MeasurementBinder) this.owner).eventManager;
                    eventManager.checkReady();
                    ConditionalProperty property = (ConditionalProperty) this.argument;
                    if (property.userProperty.getValue() == null) {
                        eventManager.getClass();
                        String appId = property.appId;
                        NullChecks.checkNotNull(appId);
                        AppInfo appInfo = eventManager.findApp(appId);
                        if (appInfo != null) {
                            eventManager.clearConditionalProperty(property, appInfo);
                        }
                    } else {
                        eventManager.getClass();
                        String appId = property.appId;
                        NullChecks.checkNotNull(appId);
                        AppInfo appInfo = eventManager.findApp(appId);
                        if (appInfo != null) {
                            eventManager.setConditionalProperty(property, appInfo);
                        }
                    }
                    return;
                }
            case 12:
                {
                    // Task 12. Returns the current session id to the receiver. An id is sent only
                    // when analytics storage consent is granted, the session has not expired at
                    // the current wall-clock time, and the stored id is non-zero. Otherwise null
                    // is sent, and a RemoteException is logged.
                    n0_2 receiver = (n0_2) this.argument;
                    Component component = (ConsentManager) this.owner;
                    AppMeasurementContext measurement = (AppMeasurementContext) component.context;
                    AppMeasurementContext resultContext = (AppMeasurementContext) component.context;
                    SessionTracker sessionTracker = measurement.sessionTracker;
                    AppMeasurementContext.checkStarted(sessionTracker);
                    AppMeasurementContext trackerContext = (AppMeasurementContext) sessionTracker.context;
                    PreferenceStore preferences = trackerContext.preferences;
                    AppMeasurementContext.checkPresent(preferences);
                    Long sessionId;
                    if (!preferences.getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                        AppLogger logger = trackerContext.logger;
                        AppMeasurementContext.checkInitialized(logger);
                        logger.warningMonitor.message("Analytics storage consent denied; will not get session id");
                        sessionId = null;
                    } else {
                        AppMeasurementContext.checkPresent(preferences);
                        FirstOpenTracker sessionIdPref = preferences.sessionIdPref;
                        trackerContext.clock.getClass();
                        if (!preferences.isSessionExpired(System.currentTimeMillis()) && sessionIdPref.get() != 0L) {
                            sessionId = sessionIdPref.get();
                        } else {
                            sessionId = null;
                        }
                    }
                    if (sessionId != null) {
                        DataHelper utils = resultContext.utils;
                        AppMeasurementContext.checkPresent(utils);
                        utils.deliverLong(receiver, sessionId);
                    } else {
                        try {
                            receiver.d(null);
                        } catch (RemoteException e) {
                            AppLogger logger = resultContext.logger;
                            AppMeasurementContext.checkInitialized(logger);
                            logger.error.withArg("getSessionId failed with exception", e);
                        }
                    }
                    return;
                }
            case 13:
                ((ConsentManager) this.owner).setMeasurementEnabled((Boolean) this.argument, true);
                return;
            case 14:
                {
                    // Task 14. Stores the proposed DMA consent only if its source may override the
                    // stored one, then pushes it to the service. When the service is unavailable,
                    // an app-info update is sent instead, and only if canSendConsent() allows it.
                    Component component = (ConsentManager) this.owner;
                    AppMeasurementContext measurement = (AppMeasurementContext) component.context;
                    PreferenceStore preferences = measurement.preferences;
                    AppLogger logger = measurement.logger;
                    AppMeasurementContext.checkPresent(preferences);
                    preferences.checkOnWorkerThread();
                    preferences.checkOnWorkerThread();
                    DmaConsent storedConsent = DmaConsent.parse(preferences.getPrefs().getString("dma_consent_settings", null));
                    DmaConsent proposedConsent = (DmaConsent) this.argument;
                    int source = proposedConsent.source;
                    // A source that is not allowed to override the stored one leaves the
                    // preferences untouched and only logs the proposed source.
                    if (ConsentSettings.canOverride(source, storedConsent.source)) {
                        SharedPreferences.Editor editor = preferences.getPrefs().edit();
                        editor.putString("dma_consent_settings", proposedConsent.serialized);
                        editor.apply();
                        AppMeasurementContext.checkInitialized(logger);
                        logger.verbose.withArg("Setting DMA consent(FE)", proposedConsent);
                        AppMeasurementContext owningContext = (AppMeasurementContext) component.context;
                        if (owningContext.getScreenTracker().isServiceAvailable()) {
                            ScreenTracker tracker = owningContext.getScreenTracker();
                            tracker.checkOnWorkerThread();
                            tracker.ensureInitialized();
                            tracker.runWhenConnected(new ConsentSendTask(tracker, 1));
                        } else {
                            ScreenTracker tracker = owningContext.getScreenTracker();
                            tracker.checkOnWorkerThread();
                            tracker.ensureInitialized();
                            if (tracker.canSendConsent()) {
                                AppInfo appInfo = tracker.buildAppInfo(false);
                                tracker.runWhenConnected(new ConsentUpdateTask(tracker, appInfo));
                            }
                        }
                    } else {
                        AppMeasurementContext.checkInitialized(logger);
                        logger.info.withArg("Lower precedence consent source ignored, proposed source", source);
                    }
                    return;
                }
            case 15:
                {
                    // Task 15. Sets the event interceptor. Setting the same handle again is
                    // allowed, and a different handle is accepted only while none is set. For
                    // example, a non-null current handle plus a new one, or plus null, fails
                    // checkState with "EventInterceptor already set.".
                    ConsentManager consentManager = ((AppMeasurementDynamiteService) this.owner).a.consentManager;
                    AppMeasurementContext.checkStarted(consentManager);
                    InterceptorHandle interceptor = (InterceptorHandle) this.argument;
                    consentManager.checkOnWorkerThread();
                    consentManager.ensureInitialized();
                    InterceptorHandle current = consentManager.interceptor;
                    if (interceptor != current) {
                        NullChecks.checkState("EventInterceptor already set.", current == null);
                    }
                    consentManager.interceptor = interceptor;
                    return;
                }
            case 16:
                {
                    // Task 16. Stores the new id and resets the identity only when a previous
                    // non-null id differed. Setting the first id over null, or repeating the same
                    // id, causes no reset.
                    AppMeasurementContext measurement = (AppMeasurementContext) ((ConsentManager) this.argument).context;
                    AppIdentity identity = measurement.getIdentity();
                    String newId = (String) this.owner;
                    String currentId = identity.currentId;
                    boolean changed = currentId != null && !currentId.equals(newId);
                    identity.currentId = newId;
                    if (changed) {
                        measurement.getIdentity().resetIdentity();
                    }
                    return;
                }
            case 17:
                sendCurrentScreen();
                return;
            case 18:
                ((ScreenHolder) this.owner).screen.handleServiceDisconnected((ComponentName) this.argument);
                return;
            case 19:
                scheduleDelayedUpload();
                return;
            case 20:
                addPendingRunnable();
                return;
            case 21:
                stopJob();
                return;
            case 22:
                ((TextAppender) this.argument).target.appendTo((StringBuilder) this.owner);
                return;
            case 23:
                lookupAndStoreConnection();
                return;
            case 24:
                completeWithResult();
                return;
            case 25:
                chainContinuation();
                return;
            case 26:
                forwardResult();
                return;
            case 27:
                forwardException();
                return;
            case 28:
                forwardValue();
                return;
            default:
                {
                    // Default task. Runs a continuation on the finished task's result and chains
                    // the task it returns. Unlike task 25, a CancellationException leads to
                    // onCanceled, and a RuntimeExecutionException from getResult() is unwrapped to
                    // its Exception cause.
                    TaskCompletionHandler handler = (TaskCompletionHandler) this.owner;
                    TaskState nextTask;
                    try {
                        nextTask = ((TaskContinuation) handler.target).then(((PendingTask) this.argument).getResult());
                    } catch (RuntimeExecutionException e) {
                        if (e.getCause() instanceof Exception) {
                            handler.onFailure((Exception) e.getCause());
                            return;
                        }
                        handler.onFailure(e);
                        return;
                    } catch (CancellationException e) {
                        handler.onCanceled();
                        return;
                    } catch (Exception e) {
                        handler.onFailure(e);
                        return;
                    }
                    // A null next task is reported as a failure. Otherwise all three listeners are
                    // attached, so the handler is always told the outcome of the next task.
                    if (nextTask == null) {
                        handler.onFailure(new NullPointerException("Continuation returned null"));
                        return;
                    }
                    InlineExecutor executor = ListenerExecutors.immediate;
                    nextTask.addSuccessListener(executor, handler);
                    nextTask.addFailureListener(executor, handler);
                    nextTask.addCanceledListener(executor, handler);
                    return;
                }
        }
    }

    @Override
    public String toString() {
        switch (this.taskType) {
            case 0:
                {
                    // For type 0, a value node holding the callback is linked onto the builder's
                    // tail, so the callback appears in the builder's output. Every other type uses
                    // Object.toString().
                    ToStringBuilder builder = new ToStringBuilder(TaskRunnable.class.getSimpleName());
                    RegistrationCallback callback = (RegistrationCallback) this.owner;
                    ValueNode node = new ValueNode(3, false);
                    ((ValueNode) builder.tail).next = node;
                    builder.tail = node;
                    node.value = callback;
                    return builder.toString();
                }
            default:
                return super.toString();
        }
    }

    /**
     * General constructor with argument as the first parameter and owner as the third, the reverse
     * of the first constructor.
     */
    public TaskRunnable(Object argument, int taskType, Object owner) {
        this.taskType = taskType;
        this.argument = argument;
        this.owner = owner;
    }

    /**
     * Fixes task 9, with the referrer service as argument and the request as owner.
     */
    public TaskRunnable(ReferrerRequest request, c0_2 referrerService, ReferrerRequest sameRequest) {
        this.taskType = 9;
        this.argument = referrerService;
        this.owner = request;
    }

    /**
     * Fixes task 20. The event manager becomes argument and the pending runnable becomes owner.
     */
    public TaskRunnable(JobServiceWrapper wrapper, EventManager eventManager, Runnable pending) {
        this.taskType = 20;
        this.argument = eventManager;
        this.owner = pending;
    }

    /**
     * Fixes task 12. requireNonNull makes a null consent manager fail here, at construction,
     * rather than later when run() executes.
     */
    public TaskRunnable(ConsentManager consentManager, n0_2 receiver) {
        this.taskType = 12;
        this.argument = receiver;
        Objects.requireNonNull(consentManager);
        this.owner = consentManager;
    }

    /**
     * Fixes task 17. screenParams may be null, which sendCurrentScreen treats as having no current
     * screen, but the tracker must be non-null.
     */
    public TaskRunnable(ScreenTracker screenTracker, ScreenParams screenParams) {
        this.taskType = 17;
        this.argument = screenParams;
        Objects.requireNonNull(screenTracker);
        this.owner = screenTracker;
    }
}
