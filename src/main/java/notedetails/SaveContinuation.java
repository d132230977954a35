/*
 * Continuation object for NoteDetailsViewModel.awaitLoadCompleted: invokeSuspend stores the
 * incoming value, sets the top bit of resultState and calls that method again with itself.
 */
package notedetails;

public final class SaveContinuation extends sm.c_2 {
    public Object result;
    public final NoteDetailsViewModel owner;
    public int resultState;

    public SaveContinuation(NoteDetailsViewModel viewModel, sm.c_2 continuation) {
        super(continuation);
        owner = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flag the suspended call as resuming
        resultState |= Integer.MIN_VALUE;
        return owner.awaitLoadCompleted(this);
    }
}
