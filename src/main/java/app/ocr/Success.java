/*
 * Immutable ContentUuid subtype that wraps an arbitrary value.
 */
package app.ocr;

public final class Success extends ContentUuid {
    public final Object value;

    public Success(Object value) {
        this.value = value;
    }
}
