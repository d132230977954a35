/*
 * Continuation frame for BoardOperations.updateSharing. It holds the state label, the last result,
 * and the id and set kept across suspension; resuming re-enters updateSharing with this frame.
 */
package app.library;

import app.geo.ItemId;

import java.util.Set;

public final class ResumeStateD extends sm.c_2 {
    public final BoardOperations operations;
    public int label;
    public Object result;
    public ItemId itemId;
    public Set shared;

    public ResumeStateD(BoardOperations operations, sm.c_2 continuation) {
        super(continuation);
        this.operations = operations;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the call as resumed for the suspending method.
        this.label |= -2147483648;
        return this.operations.updateSharing(null, null, this);
    }
}
