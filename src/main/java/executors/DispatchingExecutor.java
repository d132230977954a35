/*
 * Implements Executor by handing each Runnable to a target chosen at construction, with kind
 * deciding how the target is cast and posted to. Targets are h0_2 objects, another Executor
 * receiving each runnable wrapped in RunnableWrapper, an AppMeasurementContext reached through a
 * ConsentManager, a HandlerHolder's handler, or a plain Handler.
 */
package executors;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.measurement.h0_2;

import tasks.RunnableWrapper;

import java.util.concurrent.Executor;

import measurement.AppContainer;
import app.measurement.AppMeasurementContext;
import app.measurement.ConsentManager;

import handlers.HandlerHolder;

public final class DispatchingExecutor implements Executor {
    public final int kind;
    public final Object target;

    @Override
    public final void execute(Runnable runnable) {
        switch (this.kind) {
                case 0:
                        ((h0_2)this.target).post(runnable);
                        break;

                case 1:
                        ((Executor)this.target).execute(new RunnableWrapper(runnable, 0));
                        break;

                case 2:
                        // The context is looked up on every call, and AppContainer.prepare runs on
                        // it before each post.
                        AppMeasurementContext appMeasurementContext = ((AppContainer)((ConsentManager)this.target).board).coroutineScope;
                        AppContainer.prepare(appMeasurementContext);
                        appMeasurementContext.post(runnable);
                        break;

                case 3:
                        ((h0_2)this.target).post(runnable);
                        break;

                case 4:
                        ((HandlerHolder)this.target).handler.post(runnable);
                        break;

                default:
                        ((Handler)this.target).post(runnable);
                        break;
               }
    }

    /**
     * Kind 3 posts through an h0_2 built on the main looper.
     */
    public DispatchingExecutor() {
        this.kind = 3;
        this.target = new h0_2(Looper.getMainLooper());
        Looper.getMainLooper();
    }

    /**
     * Kind 0 posts through an h0_2 on the given looper, built with the extra argument 2.
     */
    public DispatchingExecutor(Looper looper) {
        this.kind = 0;
        this.target = new h0_2(looper, 2);
    }
    /**
     * The caller must pair kind with a target of the matching type, or execute throws
     * ClassCastException. Kinds outside 0 to 4 expect a Handler.
     */
    public DispatchingExecutor(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }
}
