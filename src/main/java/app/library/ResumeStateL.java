/*
 * Continuation frame for LibraryPresenter.isSignedIn; it keeps the label and result and re-enters
 * isSignedIn with itself on resume.
 */
package app.library;

public final class ResumeStateL extends sm.c_2 {
    public final LibraryPresenter presenter;
    public int label;
    public Object result;

    public ResumeStateL(LibraryPresenter presenter, sm.c_2 continuation) {
        super(continuation);
        this.presenter = presenter;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the call as resumed for the suspending method.
        this.label |= -2147483648;
        return this.presenter.isSignedIn(this);
    }
}
