/*
 * Fills raw XML resource templates. loadTemplate reads a resource as UTF-8 and swaps each $NAME$
 * placeholder for its parameter value, while transformsFor supplies flip and rotation values for
 * an EXIF orientation.
 */
package app.board.export

import android.content.Context
import android.media.ExifInterface
import android.util.ArraySet
import app.content.ErrorReporter
import okio.buffer
import okio.source

/**
 * Matches text such as $ROTATION$, where group 1 holds the name without the dollar signs.
 */
val PLACEHOLDER_PATTERN = Regex("\\$([A-Za-z0-9_]+)\\$")

fun transformsFor(exifOrientation: Int): Array<Pair<String, String>> {
  val flip =
      exifOrientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL ||
          exifOrientation == ExifInterface.ORIENTATION_TRANSVERSE ||
          exifOrientation == ExifInterface.ORIENTATION_FLIP_VERTICAL ||
          exifOrientation == ExifInterface.ORIENTATION_TRANSPOSE
  // Rotation in 1/60000 of a degree
  val rot =
      when (exifOrientation) {
        // ROTATE_90 gives 5400000, which is 90 times 60000, and any unknown orientation falls back
        // to 0.
        ExifInterface.ORIENTATION_NORMAL -> "0"
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> "0"
        ExifInterface.ORIENTATION_ROTATE_180 -> "10800000"
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> "10800000"
        ExifInterface.ORIENTATION_TRANSPOSE -> "16200000"
        ExifInterface.ORIENTATION_ROTATE_90 -> "5400000"
        ExifInterface.ORIENTATION_TRANSVERSE -> "5400000"
        ExifInterface.ORIENTATION_ROTATE_270 -> "16200000"
        else -> "0"
      }
  return arrayOf(
      Pair("FLIP_HORIZONTAL", if (flip) "1" else "0"),
      Pair("ROTATION", rot))
}

fun String.escapeXml(): String {
  // The ampersand is replaced first so the ampersands in the entities added afterwards are not
  // escaped again.
  return replace("&", "&amp;")
      .replace("<", "&lt;")
      .replace(">", "&gt;")
      .replace("\"", "&quot;")
      .replace("'", "&apos;")
}

fun loadTemplate(context: Context, ressource: Int, parameters: Map<String, String>): String {
  val template = context.resources.openRawResource(ressource).source().buffer().use {
    it.readUtf8()
  }
  val namedMatches = ArraySet<String>(parameters.size)
  val updated = PLACEHOLDER_PATTERN.replace(template) {
    namedMatches.add(it.groupValues[1])
    // A placeholder without a matching key makes !! throw NullPointerException, so every
    // placeholder needs a parameter.
    parameters[it.groupValues[1]]!!
  }
  // Keys that matched no placeholder are only logged, and the filled template is still returned.
  val extraMatches = parameters.keys - namedMatches
  if (extraMatches.isNotEmpty()) {
    ErrorReporter.logThrowable(
        IllegalArgumentException(
            "Extra XML keys provided for template ${context.resources.getResourceEntryName(ressource)}: ${extraMatches.joinToString()}"))
  }
  return updated
}
