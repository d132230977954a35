/*
 * Runnable that sets the static ClickHandler.firstClick flag to true when run.
 */
package app.animation2;

import whatsnew.ClickHandler;

public final class EnableFlagRunnable implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        ClickHandler.firstClick = true;
    }
}
