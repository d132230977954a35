/*
 * Failure outcome, a NoteUuid subtype holding one ExportFailureReason and compared by it.
 */
package boards;

public final class ExportFailed extends NoteUuid {
    public final ExportFailureReason reason;


    public ExportFailed(ExportFailureReason reason) {
        this.reason = reason;
    }


    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof ExportFailed)) {
                return false;
            }
            ExportFailed failed = (ExportFailed)other;
            // Reasons are compared by reference, not with equals.
            if (this.reason != failed.reason) {
                return false;
            }
        }
        return true;
    }


    @Override
    public final int hashCode() {
        // The constructor accepts null, and a null reason makes hashCode throw
        // NullPointerException.
        return this.reason.hashCode();
    }


    @Override
    public final String toString() {
        return "Failed(reason=" + this.reason + ")";
    }
}
