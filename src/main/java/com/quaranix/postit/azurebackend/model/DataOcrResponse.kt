/*
 * Holds the list of OCR symbols read from a JSON "data" field.
 */
package com.quaranix.postit.azurebackend.model

internal data class DataOcrResponse(
    val data: List<OcrSymbolResponse>
)
