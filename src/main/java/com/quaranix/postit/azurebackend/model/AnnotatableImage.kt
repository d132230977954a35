/*
 * Contract for an image that can return its raw bytes or encode itself to a stream, with shared
 * default compression format and a quality of 80.
 */
package com.quaranix.postit.azurebackend.model

import android.graphics.Bitmap
import java.io.OutputStream
import graphics.getCompressFormat

internal interface AnnotatableImage {

    fun readBytes(): ByteArray
    fun writeTo(outputStream: OutputStream, format: Bitmap.CompressFormat, quality: Int)

    companion object {
        val COMPRESS_FORMAT = getCompressFormat()

        const val COMPRESS_QUALITY = 80
    }
}
