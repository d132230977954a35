/*
 * Continuation object for NoteDetailsViewModel.loadBitmap that keeps a NoteId between calls;
 * invokeSuspend stores the incoming value and calls loadBitmap(null, 0, 0, this).
 */
package notedetails;

import app.geo.NoteId;

public final class LoadContinuation extends sm.c_2 {
    public Object result;
    public int resultState;
    public NoteId key;
    public final NoteDetailsViewModel owner;

    public LoadContinuation(NoteDetailsViewModel viewModel, sm.c_2 continuation) {
        super(continuation);
        owner = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // flag the suspended call as resuming
        resultState |= Integer.MIN_VALUE;
        return owner.loadBitmap(null, 0, 0, this);
    }
}
