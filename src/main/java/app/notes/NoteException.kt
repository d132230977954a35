/*
 * Exception that carries a non-success OCR error type.
 */
package app.notes

import app.content.OcrErrorType

class NoteException constructor(
    val error: OcrErrorType,
) : Exception()
