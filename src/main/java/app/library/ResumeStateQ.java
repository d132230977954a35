/*
 * Continuation frame for LibraryPresenter.validateBoardName that stores the label and result. On
 * resume it re-enters that static method with the presenter, null, 0 and this frame.
 */
package app.library;

public final class ResumeStateQ extends sm.c_2 {
    public int unused;
    public int label;
    public Object result;
    public final LibraryPresenter presenter;

    public ResumeStateQ(LibraryPresenter presenter, sm.c_2 continuation) {
        super(continuation);
        this.presenter = presenter;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the call as resumed for the suspending method.
        this.label |= -2147483648;
        return LibraryPresenter.validateBoardName(this.presenter, null, 0, this);
    }
}
