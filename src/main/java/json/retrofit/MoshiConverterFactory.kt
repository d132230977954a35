/*
 * Connects Moshi to Retrofit. For each response or request body type it asks Moshi for an adapter,
 * passing only JSON qualifier annotations. It then wraps that adapter in JsonResponseBodyConverter
 * or MoshiRequestConverter. Neither method returns null, so Retrofit never passes body conversion
 * on to a later factory.
 */
package json.retrofit

import com.squareup.moshi.internal.Util
import com.squareup.moshi.JsonAdapter
import java.lang.reflect.Type
import com.squareup.moshi.Moshi
import retrofit2.Converter
import retrofit2.Retrofit
import okhttp3.RequestBody
import okhttp3.ResponseBody

class MoshiConverterFactory(
    val moshi: Moshi
): Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // Util.jsonAnnotations keeps only annotations that are JsonQualifiers, so other
        // annotations do not change which adapter is found.
        val filterRetainedAnnotations: Set<Annotation> = Util.jsonAnnotations(annotations)
        val adapter = moshi.adapter<Any>(type, filterRetainedAnnotations , null)
        return JsonResponseBodyConverter(adapter)
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        // Only parameter annotations choose the adapter; method annotations are ignored for
        // request bodies.
        val filterRetainedAnnotations: Set<Annotation> = Util.jsonAnnotations(parameterAnnotations)
        val adapter: JsonAdapter<Any> = moshi.adapter<Any>(type, filterRetainedAnnotations, null)
        return MoshiRequestConverter(adapter)
    }
}
