/*
 * Runs one debug-menu action on a click by launching a background job in the given WorkScope, with
 * kind choosing the job. Kinds 0 to 2 launch a SuspendTask or a DebugMenuJob. Kind 3 first shows a
 * toast and then starts the board import job, and any other kind launches a SuspendJob. Each job
 * receives the same context and NavigationHandler, and invoke always returns Done.VALUE.
 */
package app.debugmenu;

import android.content.Context;

import com.google.android.gms.internal.measurement.SettingsUi;

import core.Done;
import coroutines.WorkScope;
import functions.Callback0;
import jobs.SuspendJob;
import launching.Launcher;
import tasks.SuspendTask;

public final class ImportBoardsAction implements Callback0 {
    /**
     * Fixed per constructor: the (Context, WorkScope, NavigationHandler) form sets 3, the
     * (WorkScope, NavigationHandler, Context) form sets 0, and the four-argument form takes it
     * from the caller.
     */
    public final int kind;
    public final Context context;
    public final WorkScope scope;
    public final NavigationHandler handler;

    public ImportBoardsAction(Context context, WorkScope scope, NavigationHandler handler) {
        kind = 3;
        this.context = context;
        this.scope = scope;
        this.handler = handler;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                {
                    SuspendTask task = new SuspendTask(handler, this.context, null, 26);
                    Launcher.launch(scope, null, null, task, 3);
                    break;
                }
            case 1:
                {
                    DebugMenuJob job = new DebugMenuJob(this.context, handler, null, 0);
                    Launcher.launch(scope, null, null, job, 3);
                    break;
                }
            case 2:
                {
                    DebugMenuJob job = new DebugMenuJob(this.context, handler, null, 1);
                    Launcher.launch(scope, null, null, job, 3);
                    break;
                }
            case 3:
                {
                    Context context = this.context;
                    // Give feedback before the import job starts.
                    SettingsUi.showToast(context, "Importing boards\u2026");
                    DebugMenuJob job = new DebugMenuJob(context, handler, null, 2);
                    Launcher.launch(scope, null, null, job, 3);
                    break;
                }
            default:
                {
                    // RepositoryContent passes kind 4, which has no case of its own and so lands
                    // here.
                    SuspendJob job = new SuspendJob(this.context, handler, null, 13);
                    Launcher.launch(scope, null, null, job, 3);
                    break;
                }
        }
        return Done.VALUE;
    }

    public ImportBoardsAction(WorkScope scope, Context context, NavigationHandler handler, int i) {
        kind = i;
        this.scope = scope;
        this.context = context;
        this.handler = handler;
    }

    public ImportBoardsAction(WorkScope scope, NavigationHandler handler, Context context) {
        kind = 0;
        this.scope = scope;
        this.handler = handler;
        this.context = context;
    }
}
