/*
 * Supplies Typefaces for generic font families and for plain weight and style requests, and also
 * decodes image files for CaptureImage. Both font calls funnel into createTypeface. It returns the
 * platform default for a plain normal request and otherwise builds a weighted, possibly italic
 * typeface over a base family. getImageSize decodes through ImageDecoder on API 28 and up, and
 * through BitmapFactory with the file's EXIF orientation below that, then hands the bitmap to
 * CaptureImage.createFromBitmap.
 */
package app.imaging

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.Typeface
import android.os.Build

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.GenericFontFamily
import androidx.exifinterface.media.ExifInterface
import app.font.TypefaceLoader

import com.quaranix.postit.capture.CaptureImage

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class FontImageLoader : TypefaceLoader {
    companion object {
        @JvmStatic
        fun configureDecoder(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
            // Software allocation gives an ordinary bitmap rather than a hardware one, whose
            // pixels cannot be read or changed directly.
            decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE)
            decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_DEFAULT)
        }

        @JvmStatic
        fun createTypeface(
            familyName: String?,
            fontWeight: FontWeight,
            fontStyle: Int
        ): Typeface {
            // fontStyle 0 is normal, 1 is italic
            if (fontStyle == 0
                        && fontWeight == FontWeight.Normal
                        && (familyName == null || familyName.isEmpty())) {

                return Typeface.DEFAULT
            } else {
                // A named family is looked up at normal style; with no name the default is the
                // base, e.g. weight 700 and style 1 on null gives a bold italic default.
                val baseTypeface = familyName?.let { Typeface.create(it, Typeface.NORMAL)
                } ?: Typeface.DEFAULT

                return Typeface.create(baseTypeface, fontWeight.weight, fontStyle == 1)
            }
        }

        @JvmStatic
        fun getImageSize(file: File): Long {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val bitmap: Bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(file), ImageDecodeListener())
                    // Passes 1, the EXIF code for normal orientation, while the older path reads
                    // the tag from the file.
                    return CaptureImage.createFromBitmap(bitmap, 1)
                }
                val bitmap: Bitmap = BitmapFactory.decodeFile(file.path)
                // A file without an Orientation tag passes 0.
                return CaptureImage.createFromBitmap(bitmap, ExifInterface(file).getAttributeInt("Orientation", 0))

            } catch (ioException: IOException) {
                // An IOException on a file that no longer exists is rethrown as
                // FileNotFoundException naming the file; otherwise the original exception is
                // rethrown.
                if (!file.exists()) {
                    throw FileNotFoundException("File does not exist: $file")
                } else {
                    throw ioException
                }
            }
        }
    }

    override fun loadFontFamily(name: GenericFontFamily, fontWeight: FontWeight, style: Int): Typeface {
        // The generic family name selects the base typeface that weight and style apply to.
        return createTypeface(name.name, fontWeight, style)
    }

    override fun loadFont(fontWeight: FontWeight, style: Int): Typeface {
        return createTypeface(null, fontWeight, style)
    }
}
