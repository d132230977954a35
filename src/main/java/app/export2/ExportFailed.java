/*
 * Export state for a failed export that holds one reason value, which drives equality, hashing and
 * the text form.
 */
package app.export2;

public final class ExportFailed extends ExportState {
    public final FailureReason reason;

    public ExportFailed(FailureReason failureReason) {
        this.reason = failureReason;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ExportFailed)) {
            return false;
        }
        // Reasons are compared by reference with !=, so two failures are equal only when they hold
        // the very same reason object.
        if (this.reason != ((ExportFailed) obj).reason) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Needs a non-null reason; with a null reason, hashCode throws NullPointerException.
        return this.reason.hashCode();
    }

    public final String toString() {
        return "Failed(reason=" + this.reason + ")";
    }
}
