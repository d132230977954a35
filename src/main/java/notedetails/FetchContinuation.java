/*
 * Continuation object for NoteDetailsViewModel.hasShownFavoriteNoteOnboarding: invokeSuspend
 * stores the incoming value, sets the top bit of resultState and calls that method again with
 * itself.
 */
package notedetails;

public final class FetchContinuation extends sm.c_2 {
    public Object result;
    public final NoteDetailsViewModel owner;
    public int resultState;

    public FetchContinuation(NoteDetailsViewModel viewModel, sm.c_2 continuation) {
        super(continuation);
        owner = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // flag the suspended call as resuming
        resultState |= Integer.MIN_VALUE;
        return owner.hasShownFavoriteNoteOnboarding(this);
    }
}
