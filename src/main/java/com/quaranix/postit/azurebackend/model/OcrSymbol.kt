/*
 * OCR symbol with text, quadrilateral bounds, optional locale and confidence.
 */
package com.quaranix.postit.azurebackend.model

import app.geo.Quadrilateral
import java.util.Locale

internal data class OcrSymbol(
    val text: String,
    val boundingBox: Quadrilateral,
    val languageCode: Locale?,
    val confidence: Float
) {
    /**
     * Mutable, starts equal to text, and is excluded from equals, hashCode and copy.
     */
    var formattedText: String = text
}
