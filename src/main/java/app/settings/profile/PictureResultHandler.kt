/*
 * Handles two kinds of activity result for the profile screen, and the mode given at construction
 * picks which kind. A picked image uri is checked against a fixed set of image MIME types, then
 * either handed to fragment.pickImageLauncher as a crop request or answered with a format error
 * dialog. A crop result is turned into a local file path, copying the content into the cache
 * directory when needed, and that path is passed to UploadAvatarRoutine on the view model's scope.
 * Crop errors other than cancellation open the failure dialog with the error's message or a
 * fallback string.
 */
package app.settings.profile

import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.viewModelScope
import com.canhub.cropper.CropException
import com.canhub.cropper.CropImageView.CropResult
import com.quaranix.postit.R
import com.quaranix.postit.feature.settings.userprofile.UserProfileFragment
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The result type is Any? so one class can serve both launchers, and mode picks which cast runs; a
 * result of the other type makes that cast throw ClassCastException.
 */
internal class PictureResultHandler(
        private val fragment: UserProfileFragment,
        // 0 handles a crop result, any other value a picked image uri
        private val mode: Int,
    ) :
    ActivityResultCallback<Any?> {
        override fun onActivityResult(result: Any?) {
            when (mode) {
                0 -> {
                    // This non-null cast also throws if result is null.
                    val cropResult = result as CropResult
                    val error = cropResult.error
                    if (error == null) {
                        val context = fragment.requireContext()
                        val uri = cropResult.uriContent
                        // A null uriContent gives a null path, so nothing is uploaded and no
                        // dialog is shown.
                        val path: String? =
                            if (uri != null) {
                                val uriPath = uri.path
                                if (uriPath != null && uriPath.startsWith("file://")) {
                                    uri.path!!
                                } else {
                                    // copy the content into a temporary file in the cache directory
                                    val extension =
                                        if (uri.scheme == "content") {
                                            // For content uris the extension comes from the
                                            // resolver's MIME type, e.g. "image/png" gives "png";
                                            // an unknown type gives null.
                                            MimeTypeMap.getSingleton()
                                                .getExtensionFromMimeType(context.contentResolver.getType(uri))
                                        } else {
                                            // Other schemes take the extension from the path's
                                            // file url, e.g. a path ending "/a.jpg" gives "jpg".
                                            uri.path?.let {
                                                MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(it)).toString())
                                            }
                                        }
                                    // With no extension found the suffix is empty, so the name
                                    // ends in a bare dot.
                                    val suffix = extension ?: ""
                                    // The formatted timestamp goes into the file name, so a new
                                    // crop does not overwrite the previous copy.
                                    val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                                    val file = File(context.cacheDir, "temp_file_${timestamp}.$suffix")
                                    // The boolean result is not checked; FileOutputStream below
                                    // creates or truncates the file either way.
                                    file.createNewFile()
                                    var outputStream: FileOutputStream? = null
                                    var inputStream: InputStream? = null
                                    try {
                                        outputStream = FileOutputStream(file)
                                        // A null stream skips the copy loop, so the file stays
                                        // empty and its path is still returned.
                                        inputStream = context.contentResolver.openInputStream(uri)
                                        if (inputStream != null) {
                                            val buffer = ByteArray(8192)
                                            while (true) {
                                                val read = inputStream.read(buffer)
                                                // read returns -1 at end of stream, which ends the
                                                // loop; each pass writes only the read count.
                                                if (read <= 0) {
                                                    break
                                                }
                                                outputStream.write(buffer, 0, read)
                                            }
                                        }
                                        outputStream.flush()
                                    } catch (e: Exception) {
                                        // Copy failures are logged and the possibly partial file
                                        // is not handed to uploadAvatar.
                                        e.printStackTrace()
                                        // This returns from onActivityResult itself, so no upload
                                        // starts and no dialog opens.
                                        return
                                    } finally {
                                        // finally runs even after the return in catch, closing the
                                        // input stream before the output stream.
                                        inputStream?.close()
                                        outputStream?.close()
                                    }
                                    file.path
                                }
                            } else {
                                null
                            }
                        if (path != null) {
                            val viewModel = fragment.viewModel
                            // The upload runs on Dispatchers.IO in viewModelScope, so this
                            // callback returns at once and the work is cancelled if the view model
                            // is cleared.
                            viewModel.viewModelScope.launch(Dispatchers.IO) {
                                UploadAvatarRoutine(viewModel, path)()
                            }
                        }
                    } else if (error !is CropException.Cancellation) {
                        val message =
                            error.message
                                ?: fragment.getString(R.string.user_profile_get_picture_error_dialog_message)
                        fragment.profileFailureDialog.launch(ProfileCameraError(message))
                    }
                }
                else -> {
                    // A null uri ends handling with no dialog.
                    val uri = result as Uri?
                    if (uri == null) {
                        return
                    }
                    // Lowercasing lets "IMAGE/PNG" match below; a null type falls to the format
                    // error branch.
                    val mimetype = fragment.requireContext().contentResolver.getType(uri)?.lowercase()

                    when (mimetype) {
                        "image/png",
                        "image/bmp",
                        "image/jpeg",
                        "image/gif",
                        "image/webp",
                        "image/heif",
                        "image/heic" -> fragment.pickImageLauncher.launch(fragment.createCropRequest(uri))
                        else -> fragment.profileFailureDialog.launch(ProfileFormatError)
                    }
                }
            }
        }
    }
