package app.account.delete;

public abstract class DeleteReasonBase {
    /**
     * Set once in the constructor and never reassigned.
     */
    public final String value;

    public DeleteReasonBase(String str) {
        this.value = str;
    }
}
