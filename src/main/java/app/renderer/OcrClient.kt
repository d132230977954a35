package app.renderer

import app.geo.Quadrilateral
import app.json2.MiscJsonAdapter
import app.json2.OcrJsonAdapterFactory
import app.ocr.CodedError
import app.ocr.ContentUuid
import app.ocr.Failure
import app.ocr.OcrService
import app.ocr.Success
import com.quaranix.postit.azurebackend.model.toOcrSymbol
import com.squareup.moshi.Moshi
import java.io.IOException
import java.util.Locale
import json.retrofit.MoshiConverterFactory
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit

/**
 * Sends one sprite sheet to the cloud OCR endpoint ([OcrService]) and answers [Success] with the
 * recognised symbols, [CodedError] with the status of a refused request, or [Failure] when the
 * request could not be made.
 */
class OcrClient internal constructor(private val service: OcrService) {

    suspend fun recognize(requestId: String, image: ByteArray): ContentUuid = try {
        val part = MultipartBody.Part.createFormData("file", "$requestId.png", image.toRequestBody(PNG))
        val response = service.uploadForOcr(part)
        val body = response.body()
        if (response.isSuccessful && body != null) {
            Success(body.data.map { it.toOcrSymbol() })
        } else {
            CodedError(response.code(), response.message())
        }
    } catch (e: IOException) {
        Failure(e)
    }

    companion object {
        /** The address of the OCR endpoint is a setting: this system property, else this machine's port 8080. */
        const val BASE_URL_PROPERTY = "postit.ocr.baseUrl"

        private val PNG = "image/png".toMediaType()

        fun create(
            okhttp: OkHttpClient,
            moshi: Moshi,
            baseUrl: HttpUrl = System.getProperty(BASE_URL_PROPERTY, "http://127.0.0.1:8080/").toHttpUrl(),
        ): OcrClient {
            // The OCR Moshi: the generated response adapters, corner boxes and language tags.
            val ocrMoshi = moshi.newBuilder()
                .add(OcrJsonAdapterFactory)
                .add(Quadrilateral::class.java, MiscJsonAdapter.QUADRILATERAL)
                .add(Locale::class.java, MiscJsonAdapter.LOCALE)
                .build()
            val retrofit = Retrofit.Builder()
                .client(okhttp)
                .baseUrl(baseUrl)
                .addConverterFactory(MoshiConverterFactory(ocrMoshi))
                .build()
            return OcrClient(retrofit.create(OcrService::class.java))
        }
    }
}
