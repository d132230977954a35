/*
 * Tells Moshi which generated adapters to use for the two OCR response models. It returns null for
 * any other type, so Moshi moves on to its other factories.
 */
package app.json2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.quaranix.postit.azurebackend.model.DataOcrResponse
import com.quaranix.postit.azurebackend.model.KotshiDataOcrResponseJsonAdapter
import com.quaranix.postit.azurebackend.model.KotshiOcrSymbolResponseJsonAdapter
import com.quaranix.postit.azurebackend.model.OcrSymbolResponse
import java.lang.reflect.Type

object OcrJsonAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        val rawType = Types.getRawType(type)
        // Any qualifier annotation on the request makes this factory decline, so annotated uses of
        // these models fall through to other factories.
        return if (annotations.isEmpty()) {
            when (rawType) {
                DataOcrResponse::class.java ->
                    KotshiDataOcrResponseJsonAdapter(moshi)
                OcrSymbolResponse::class.java ->
                    KotshiOcrSymbolResponseJsonAdapter(moshi)
                else -> null
            }
        } else null
    }
}
