/*
 * Maps a parsed OcrSymbolResponse to an OcrSymbol, copying all four fields unchanged.
 */
package com.quaranix.postit.azurebackend.model

internal fun OcrSymbolResponse.toOcrSymbol(): OcrSymbol {
    return OcrSymbol(
        text = this.text,
        boundingBox = this.boundingBox,
        languageCode = this.languageCode,
        confidence = this.confidence
    )
}
