/*
 * Immutable ContentUuid subtype that wraps a Throwable cause.
 */
package app.ocr;

public final class Failure extends ContentUuid {
    public final Throwable cause;

    public Failure(Throwable cause) {
        this.cause = cause;
    }
}
