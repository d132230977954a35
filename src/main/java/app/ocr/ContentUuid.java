package app.ocr;

/**
 * The outcome of a cloud OCR request: {@link Success}, {@link Failure} or {@link CodedError}.
 */
public abstract class ContentUuid {
}
