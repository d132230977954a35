/*
 * Top-level helpers with no shared state, each used independently. Two map between rotation
 * degrees and EXIF orientation codes: exifToDegrees turns degrees into codes 1, 3, 6 and 8, and
 * applyExifTransform turns codes into Matrix operations. retryOnException reruns a suspending
 * block under caller-supplied rules. The rest pack floats, validate window sizes, look up Kotlin
 * reflection annotations and descriptors, hash the app's signing certificates, and build a Uri for
 * an image cropper through a chain of fallbacks.
 */
package app.util3

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Matrix
import android.net.Uri
import android.util.Base64
import androidx.core.content.FileProvider
import app.support.AppUtils
import com.google.android.gms.internal.measurement.ResourceUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.Paths
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.RandomAccess
import java.util.concurrent.CancellationException
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.resolve.scopes.DescriptorKindFilter
import kotlin.reflect.jvm.internal.impl.resolve.scopes.ResolutionScope
import timber.log.Timber

const val NO_FLAGS = 0

/**
 * Codes 2 to 8 are post-concatenated onto the existing matrix. Mirrors and the 180 rotation pivot
 * on the bitmap centre. The 90 and 270 rotations pivot on the origin and are then translated back
 * into the positive quadrant; because width and height swap, height is used for the x shift and
 * width for the y shift. Example for code 6: rotating 90 maps (0, h) to (-h, 0), and the translate
 * moves it to (0, 0).
 */
fun Matrix.applyExifTransform(degrees: Int, bitmapWidth: Int, bitmapHeight: Int) {
    when (degrees) {
        2 -> postScale(-1.toFloat(), 1.toFloat(), bitmapWidth.toFloat() / 2, bitmapHeight.toFloat() / 2)
        3 -> postRotate(180f, bitmapWidth.toFloat() / 2, bitmapHeight.toFloat() / 2)
        4 -> postScale(1.toFloat(), -1.toFloat(), bitmapWidth.toFloat() / 2, bitmapHeight.toFloat() / 2)
        5 -> {
            postScale(-1.toFloat(), 1.toFloat(), bitmapWidth.toFloat() / 2, bitmapHeight.toFloat() / 2)
            postRotate(270f)
            postTranslate(0f, bitmapWidth.toFloat())
        }
        6 -> {
            postRotate(90f)
            postTranslate(bitmapHeight.toFloat(), 0f)
        }
        7 -> {
            postScale(-1.toFloat(), 1.toFloat(), bitmapWidth.toFloat() / 2, bitmapHeight.toFloat() / 2)
            postRotate(90f)
            postTranslate(bitmapHeight.toFloat(), 0f)
        }
        8 -> {
            postRotate(-90f)
            postTranslate(0f, bitmapWidth.toFloat())
        }
        else -> {} // Normal orientation or unknown, no transformation
    }
}

fun List<*>.warnIfNotRandomAccess() {
    if (this !is RandomAccess) {
        Timber.e(RuntimeException("The list passed to DiffUtil was not RandomAccess. This can be bad for performance. List class: ${javaClass.simpleName}"))
    }
}

/**
 * Attempts are numbered from 0, so the block runs at most maxAttempts + 1 times. With maxAttempts
 * = 2 it tries attempts 0, 1 and 2, then throws the third failure. Only Exception subclasses are
 * caught, and cancellation always propagates at once. Each new failure gets the previous one added
 * as suppressed, so the thrown exception carries the earlier failures as a nested chain.
 */
suspend fun <T> retryOnException(maxAttempts: Int, beforeRetry: suspend (attempt: Int, error: Throwable) -> Unit,
                             shouldRetry: (attempt: Int, error: Throwable) -> Boolean, block: suspend (attempt: Int) -> T): T {
    require(maxAttempts >= 0) { "The retry count cannot be negative (was $maxAttempts)" }
    var previousException: Throwable? = null
    var i = 0
    while(true) {
        try {
            return block.invoke(i)
        } catch (exception: Exception) {
            previousException?.let(exception::addSuppressed)
            when {
                exception is CancellationException || i >= maxAttempts || !shouldRetry(i, exception) -> throw exception
                else -> {
                    // beforeRetry sees the number of the attempt about to run, not the one that
                    // just failed.
                    i++
                    beforeRetry(i, exception)
                    previousException = exception
                }
            }
        }
    }
}

/**
 * Returns this + 1 for 0, 1 or 2 and falls back to 1 for anything else; for example 2 gives 3 and
 * 5 gives 1.
 */
fun Int.findShadowColor(): Int {
    // Entries are stored as their ordinal plus one.
    for (entry in intArrayOf(1, 2, 3)) {
        if (entry - 1 == this) {
            return entry
        }
    }

    return 1
}

fun Float.packFloatPair(second: Float): Long {
    // The mask keeps a negative bit pattern in the second float from sign-extending over the high
    // half. For -0f the bits are Int.MIN_VALUE, which toLong widens to 0xFFFFFFFF80000000; after
    // the mask only 0x80000000 remains.
    val packedResult = (toBits().toLong() shl 32) or (second.toBits().toLong() and 0xFFFFFFFF)
    return packedResult
}

inline fun validateWindowParams(size: Int, step: Int) {
    // When size equals step, the message names only size, since both values are the same.
    require(size > 0 && step > 0) { if (size == step) "size $size must be greater than zero." else "Both size $size and step $step must be greater than zero." }
}

/**
 * Only normalized values of exactly 0, 90, 180 or 270 are accepted. They map to orientation codes
 * 1, 6, 3 and 8, which are the codes that applyExifTransform handles as plain rotations.
 */
fun Int.exifToDegrees(): Int {
    val normalized = AppUtils.normalizeDegreesInt(this)
    return if (normalized == 0) {
        1
    } else if (normalized == 90) {
        6
    } else if (normalized == 180) {
        3
    } else if (normalized == 270) {
        8
    } else {
        throw IllegalArgumentException("Unsupported rotation $this")
    }
}

fun Annotations.findByFqName(fqName: FqName): AnnotationDescriptor? = firstOrNull { it.fqName == fqName }

fun getAppSignatureHash(ctx: Context): String {
    return try {
        @Suppress("DEPRECATION")
        val signatures = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES).signatures
        val signatureBuilder = StringBuilder()
        // digest() resets the MessageDigest, so each signature is hashed on its own rather than
        // cumulatively.
        val digest = MessageDigest.getInstance("SHA1")
        for (sig in signatures) {
            digest.update(sig.toByteArray())
            val base64sig = Base64.encodeToString(digest.digest(), Base64.DEFAULT)
            signatureBuilder.append(base64sig).append(":")
        }
        // delete last delimiter
        signatureBuilder.takeIf { it.isNotEmpty() }?.let { it.setLength(it.length-1) }
        signatureBuilder.toString()
    } catch (exception: PackageManager.NameNotFoundException) {
        ""
    } catch (badException: NoSuchAlgorithmException) {
        ""
    }
}

/**
 * The name filter accepts every name, so only the kind filter narrows the result.
 */
fun ResolutionScope.collectAllDescriptors(kind: DescriptorKindFilter = DescriptorKindFilter.ALL): Collection<*> =
    getContributedDescriptors(kind) { true }

/**
 * Converts a File to a Uri for the cropper.
 * Tries FileProvider first, then falls back to other Uris if FileProvider fails.
 */
fun Context.getFileUriForCrop(imageFile: File): Uri {
    // FileProvider resolves a Uri only when this authority matches a declared provider and the
    // file lies under its configured paths; otherwise getUriForFile throws, which starts the
    // fallbacks.
    val authority = "$packageName.cropper.fileprovider"

    return try {
        // Try FileProvider first
        FileProvider.getUriForFile(this, authority, imageFile)
    } catch (e: Exception) {
        e.message

        // Fallback: Try to copy file to a location that FileProvider can access
        try {
            // Use the cache directory
            val cacheDir = File(cacheDir, "CROP_LIB_CACHE")
            cacheDir.mkdirs()

            val cacheFile = File(cacheDir, imageFile.name)

            // Copy the file to cache directory
            var input: InputStream? = null
             var output: OutputStream? = null
            // Every failure in this block ends at the content Uri below, so the outer catch only
            // sees failures from creating the cache paths or closing the streams.
            try {
                input = FileInputStream(imageFile)
                output = FileOutputStream(cacheFile)
                ResourceUtils.copyTo(input, output)
                FileProvider.getUriForFile(this, authority, cacheFile)
            } catch (e: Exception) {
                e.message
                // Final fallback: build the content path directly
                Uri.parse("content://$authority/files/my_images/${imageFile.name}")
            } finally {
                // Both streams are closed whether the copy succeeded or not.
                input?.close()
                output?.close()

            }
        } catch (e: Exception) {
            e.message
            // Last resort: file:// URI
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                try {
                    val externalCacheDir = externalCacheDir
                    if (externalCacheDir != null) {
                        val cacheFile = File(externalCacheDir, imageFile.name)
                        imageFile.copyTo(cacheFile, overwrite = true)
                        return Uri.fromFile(cacheFile)
                    }
                } catch (e2: Exception) {
                    e2.message
                }
            }

            Uri.fromFile(imageFile)
        }
    }
}

/**
 * True when findByFqName finds at least one annotation with this name.
 */
fun Annotations.containsFqName(fqName: FqName) = findByFqName(fqName) != null
