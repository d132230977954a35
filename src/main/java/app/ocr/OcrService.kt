/*
 * Declares a Retrofit suspend call that POSTs one multipart file part to the client's base URL and
 * returns the OCR response.
 */
package app.ocr

import com.quaranix.postit.azurebackend.model.DataOcrResponse
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

internal interface OcrService {

    @Headers("X-Api-Key: YOUR_API_KEY")
    @Multipart
    @POST(".")
    suspend fun uploadForOcr(@Part filePart: MultipartBody.Part): Response<DataOcrResponse>
}
