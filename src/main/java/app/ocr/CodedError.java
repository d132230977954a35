/*
 * Immutable ContentUuid subtype holding an integer code and a message string.
 */
package app.ocr;

public final class CodedError extends ContentUuid {
    public final int code;
    public final String message;

    public CodedError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
