/*
 * Holds one process-wide AtomicReference, null until something sets it.
 */
package app.ui2;

import java.util.concurrent.atomic.AtomicReference;

public abstract class PendingReference {
    public static final AtomicReference pendingGroupRef = new AtomicReference<>();
}
