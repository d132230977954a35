package app.imaging

import android.graphics.ImageDecoder

/** Sets up each decode of a capture image (software bitmap) before its pixels are decoded. */
class ImageDecodeListener : ImageDecoder.OnHeaderDecodedListener {
    override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
        FontImageLoader.configureDecoder(decoder, info, source)
    }
}
