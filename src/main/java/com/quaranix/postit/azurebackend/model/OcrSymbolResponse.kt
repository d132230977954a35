/*
 * OCR symbol as parsed from JSON; only languageCode may be null.
 */
package com.quaranix.postit.azurebackend.model

import app.geo.Quadrilateral
import java.util.Locale

internal data class OcrSymbolResponse(
    val text: String,
    val boundingBox: Quadrilateral,
    val languageCode: Locale?,
    val confidence: Float
)
