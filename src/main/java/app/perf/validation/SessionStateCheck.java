/*
 * Validates a SessionState: it passes when the state is present, started, valid and active, and
 * either tracking is off or the session result is both connected and complete.
 */
package app.perf.validation;

import app.facebook.utils.Logger2;
import metrics.SessionState;

public final class SessionStateCheck extends TraceValidator {

    public static final Logger2 LOGGER = Logger2.getInstance();
    public final SessionState state;

    public SessionStateCheck(final SessionState state) {
        this.state = state;
    }

    @Override
    public final boolean check() {
        // A null state fails here without a NullPointerException, since the null test
        // short-circuits the other calls.
        if (state != null && state.isStarted() && state.isValid() && state.isActive()) {

            if (!state.isTrackingEnabled()) {
                // If tracking is not enabled, we can ignore all other cases
                return true;
            }

            if (!state.getSessionResult().isConnected()) {
                LOGGER.warn();
            } else {
                if (state.getSessionResult().isComplete()) {
                    return true;
                }
                LOGGER.warn();
            }
        } else {
            LOGGER.warn();
        }

        // Every failing path reaches this shared warn, so each failure logs twice.
        LOGGER.warn();
        return false;
    }
}
