/*
 * Continuation frame for ArchiveCollector.emit: on resume it stores the result, flags the label
 * and calls emit again with null and this frame.
 */
package app.library;

import archive.ArchiveCollector;

public final class ResumeStateE extends sm.c_2 {
    public int label;
    public Object result;
    public final ArchiveCollector archiveFlow;

    public ResumeStateE(ArchiveCollector archiveFlow, qm.d_2 continuation) {
        super(continuation);
        this.archiveFlow = archiveFlow;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the call as resumed for the suspending method.
        this.label |= -2147483648;
        return this.archiveFlow.emit(null, this);
    }
}
