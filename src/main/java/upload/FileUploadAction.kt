/*
 * Uploads a byte array as a multipart form file for OCR and returns the service's response.
 */
package upload

import app.api.ApiHolder
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class FileUploadAction(
  val holder: ApiHolder,
  val fileName: String,
  val fileBytes: ByteArray
) {

  suspend fun upload(): Any {
    val apiService = holder.uploadClient.await()

    //add binary file
    val part = MultipartBody.Part.createFormData(
      "file",
      fileName,
      fileBytes.toRequestBody()
    )

    // The response is returned untyped, as Any.
    return apiService.uploadForOcr(part)
  }
}
