/*
 * Lets Retrofit use BitmapConverter for endpoints whose declared response type is exactly Bitmap.
 */
package app.network2

import android.graphics.Bitmap
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

object BitmapConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type, annotations: Array<Annotation>, retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        return if (type == Bitmap::class.java) {
            BitmapConverter
        } else {
            // Null tells Retrofit to try the next registered converter factory for this type.
            null
        }
    }
}
