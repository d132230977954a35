/*
 * Continuation frame for ArchiveCollector.process. It carries the label, the result, and the
 * value, library state and flag kept across suspension; resuming calls process again with null and
 * this frame.
 */
package app.library;

import archive.ArchiveCollector;

public final class ResumeStateM extends sm.c_2 {
    public final ArchiveCollector archiveFlow;
    public Object first;
    public LibraryState state;
    public int label;
    public boolean flag;
    public Object result;

    public ResumeStateM(ArchiveCollector archiveFlow, qm.d_2 continuation) {
        super(continuation);
        this.archiveFlow = archiveFlow;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the call as resumed for the suspending method.
        this.label |= -2147483648;
        return this.archiveFlow.process(null, this);
    }
}
