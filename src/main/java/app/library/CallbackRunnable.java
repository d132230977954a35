/*
 * Runnable that calls activate on an ActivityFragmentTracker when run. The View given to the
 * constructor is not stored.
 */
package app.library;

import android.view.View;

import app.lifecycle.ActivityFragmentTracker;

public final class CallbackRunnable implements Runnable {

    public final ActivityFragmentTracker callback;

    public final int kind;

    public CallbackRunnable(View view, ActivityFragmentTracker callback, int kind) {

        this.kind = kind;

        this.callback = callback;

    }

    @Override  // java.lang.Runnable
    public final void run() {

        // All three branches make the same call, so kind does not change what run does.
        switch (this.kind) {

            case 0:

                this.callback.activate();

                return;

            case 1:

                this.callback.activate();

                return;

            default:

                this.callback.activate();

                return;

        }

    }

}
