/*
 * Turns a Retrofit response body into a Bitmap by decoding its byte stream with BitmapFactory.
 */
package app.network2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import okhttp3.ResponseBody
import retrofit2.Converter

object BitmapConverter : Converter<ResponseBody, Bitmap> {

    override fun convert(value: ResponseBody): Bitmap? {
        value.byteStream().use {
            // Returns null when the bytes cannot be decoded as an image, and use closes the stream
            // either way.
            return BitmapFactory.decodeStream(it)
        }
    }
}
