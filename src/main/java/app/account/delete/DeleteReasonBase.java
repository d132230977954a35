/*
 * Holds one string value, set once by subclass constructors and never changed.
 */
package app.account.delete;

public abstract class DeleteReasonBase {
    public final String value;

    public DeleteReasonBase(String value) {
        this.value = value;
    }
}
