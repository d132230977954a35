/*
 * Holds two separate helpers: a loader that turns one vector resource into a PathVectorDrawable,
 * and a pair of functions that map between export URIs and ExportItem values. The loader reads the
 * root tag's viewport and size through vectorAttrs, then parsePaths turns each path tag into a
 * filled Path and Paint, with rejectAttribute stopping on any attribute the drawable cannot
 * honour. buildExportUri makes content URIs from path segments, and parseExportTarget reads them
 * back by dispatching on the first segment and requiring each target's query parameters.
 */
package app.board

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.net.Uri
import android.util.AttributeSet
import android.util.Size
import android.util.SizeF
import android.util.TypedValue
import android.util.Xml
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.R
import app.content.ErrorReporter
import app.board.export.FileType
import app.board.export.ViewMode
import app.geo.ClientId
import app.geo.FolderId
import app.geo.ItemId
import app.geo.SyncId
import androidx.core.graphics.PathParser
import util.toMediaType
import java.util.UUID
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Order matters: loadVectorDrawable reads index 2 as height, 3 as width, 7 as viewportWidth and 8
 * as viewportHeight.
 */
val vectorAttrs = intArrayOf(
    android.R.attr.name,
    android.R.attr.tint,
    android.R.attr.height,
    android.R.attr.width,
    android.R.attr.alpha,
    android.R.attr.autoMirrored,
    android.R.attr.tintMode,
    android.R.attr.viewportWidth,
    android.R.attr.viewportHeight,
)
/**
 * parsePaths reads index 1 as fillColor and index 2 as pathData; the other listed attributes are
 * refused through rejectAttribute.
 */
val pathAttrs = intArrayOf(
    android.R.attr.name,
    android.R.attr.fillColor,
    android.R.attr.pathData,
    android.R.attr.strokeColor,
    android.R.attr.strokeWidth,
    android.R.attr.trimPathStart,
    android.R.attr.trimPathEnd,
    android.R.attr.trimPathOffset,
    android.R.attr.strokeLineCap,
    android.R.attr.strokeLineJoin,
    android.R.attr.strokeMiterLimit,
    android.R.attr.strokeAlpha,
    android.R.attr.fillAlpha,
    android.R.attr.fillType,
)

/**
 * Parses R.drawable.logo_pdf; use closes the parser on success and on failure, and malformed or
 * unsupported content throws instead of yielding a partial drawable.
 */
fun Context.loadVectorDrawable(): PathVectorDrawable =
    resources.getXml(R.drawable.logo_pdf).use { parser ->

        // Advance to the first tag
        generateSequence { parser.next() }
            .first { it == XmlPullParser.START_TAG || it == XmlPullParser.END_DOCUMENT }

        // Require that the first tag is the starting tag
        if (parser.eventType != XmlPullParser.START_TAG)
            throw XmlPullParserException("No start tag found")

        // Work with the start tag
        val attrs = Xml.asAttributeSet(parser)

        // These checks and the typed array below read the attributes of the parser's current tag,
        // so they only describe the root tag while the parser still sits on it.
        parser.rejectAttribute("autoMirrored")
        parser.rejectAttribute("alpha")
        parser.rejectAttribute("tintMode")
        parser.rejectAttribute("tint")

        // No default style is applied, so a missing attribute falls back to the 0 passed to each
        // getter below.
        val ta = theme.obtainStyledAttributes(attrs, vectorAttrs, 0, 0)
        val viewport: SizeF
        val intrinsicSize: Size
        try {
            // A missing attribute reads as zero and fails the checks below; for example,
            // viewportWidth 24 with no viewportHeight throws on the height check.
            viewport = SizeF(ta.getFloat(7, 0f), ta.getFloat(8, 0f))
            intrinsicSize = Size(ta.getDimensionPixelSize(3, 0), ta.getDimensionPixelSize(2, 0))

            // Both the viewport and the intrinsic size must be positive
            if (viewport.width <= 0) {
                throw XmlPullParserException("${ta.positionDescription}<vector> tag requires viewportWidth > 0")
            }
            if (viewport.height <= 0) {
                throw XmlPullParserException("${ta.positionDescription}<vector> tag requires viewportHeight > 0")
            }
            if (intrinsicSize.width <= 0) {
                throw XmlPullParserException("${ta.positionDescription}<vector> tag requires width > 0")
            }
            if (intrinsicSize.height <= 0) {
                throw XmlPullParserException("${ta.positionDescription}<vector> tag requires height > 0")
            }

        } finally {
            // Recycling in finally returns the typed array even when a size check throws.
            ta.recycle()
        }

        // Steps past the root start tag so parsePaths starts inside it and records that depth as
        // its stopping level.
        parser.next()
        val paths = parser.parsePaths(attrs, theme)

        PathVectorDrawable(viewport = viewport, size = intrinsicSize, paths = paths)
    }

fun XmlResourceParser.parsePaths(
    attrs: AttributeSet,
    resourceTheme: Resources.Theme,
): Array<PathAndPaint> {
    val paths = mutableListOf<PathAndPaint>()
    var event = eventType
    // The loop ends at the end of the document or at an end tag shallower than this starting
    // depth. Tags other than path, clip-path and group are passed over.
    val groupDepth = depth

    while (event != XmlPullParser.END_DOCUMENT && !(depth < groupDepth && event == XmlPullParser.END_TAG)) {
        if (event == XmlPullParser.START_TAG) {
            when (name) {
                "path" -> {
                    // attrs now reads this path tag, because it follows the parser's position.
                    val ta = resourceTheme.obtainStyledAttributes(attrs, pathAttrs, 0, 0)
                    try {
                        rejectAttribute("pathName")

                        // A path without pathData makes the !! throw NullPointerException.
                        val data = ta.getString(2)!!
                        // The path string is parsed into nodes, and the nodes are replayed into a
                        // fresh Path in viewport coordinates.
                        val node = PathParser.createNodesFromPathData(data)
                        val path = Path()
                        PathParser.nodesToPath(node, path)

                        // Only fill color and path data are honoured; any stroke, trim, fill-alpha
                        // or fill-type attribute stops parsing with IllegalArgumentException.
                        rejectAttribute("fillAlpha")
                        rejectAttribute("strokeLineCap")
                        rejectAttribute("strokeLineJoin")
                        rejectAttribute("strokeMiterLimit")
                        rejectAttribute("strokeColor")
                        rejectAttribute("strokeAlpha")
                        rejectAttribute("strokeWidth")
                        rejectAttribute("trimPathEnd")
                        rejectAttribute("trimPathOffset")
                        rejectAttribute("trimPathStart")
                        rejectAttribute("fillType")

                        // Without fillColor the path still gets a paint, but a transparent one.
                        var color = Color.TRANSPARENT
                        if (getAttributeValue("http://schemas.android.com/apk/res/android", "fillColor") != null) {
                            val tv = TypedValue()
                            ta.getValue(1, tv)
                            // Only plain color values such as #FF000000 pass; any other value type
                            // is refused.
                            if (tv.type < TypedValue.TYPE_FIRST_COLOR_INT || tv.type > TypedValue.TYPE_LAST_COLOR_INT) {
                                throw UnsupportedOperationException("Unsupported color type")
                            }
                            color = tv.data
                        }

                        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                        paint.style = Paint.Style.FILL
                        paint.color = color


                        paths += PathAndPaint(path, paint)
                    } finally {
                        ta.recycle()
                    }
                }

                "clip-path" -> {
                    // Clip paths and groups are refused rather than flattened, so the result is
                    // always a flat list of paths.
                    throw IllegalArgumentException("Unsupported tag name ${name}")
                }

                "group" -> {
                    throw IllegalArgumentException("Unsupported tag name ${name}")
                }
            }
        }
        event = next()
    }

    return paths.toTypedArray()
}

/**
 * Checks the android namespace on the parser's current tag and throws whenever the attribute is
 * present, whatever its value.
 */
fun XmlResourceParser.rejectAttribute(name: String) {
    if (getAttributeValue("http://schemas.android.com/apk/res/android", name) != null) {
        throw IllegalArgumentException("Unsupported attribute $name")
    }
}

/**
 * The first path segment picks the target type, and null means the URI is not exportable. Unknown
 * kinds and unparseable ids are reported to ErrorReporter, while missing segments or query
 * parameters return null with no report.
 */
fun parseExportTarget(uri: Uri): ExportItem? {
    return when (uri.pathSegments.getOrNull(0)) {

        "file" -> {
            // For example,
            // file/report.tmp?base-file-name=report&name=Report&mime=application/pdf&ext=pdf
            // yields a TemporaryFileExport for report.tmp; dropping any of the four parameters
            // gives null.
            if (uri.pathSegments.size < 2)
                null
            else {
                val fileName = uri.pathSegments[1]
                val baseFileName = uri.getQueryParameter("base-file-name") ?: return null
                val name = uri.getQueryParameter("name") ?: return null
                // A mime string that toMediaType rejects is treated the same as a missing one.
                val mime = uri.getQueryParameter("mime")?.let { mime ->
                    try {
                        mime.toMediaType()
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                } ?: return null
                val ext = uri.getQueryParameter("ext") ?: return null
                TemporaryFileExport(
                    tempFileName = fileName,
                    displayName = name,
                    fileType = FileType(mime, ext),
                    baseFileName = baseFileName,
                )
            }
        }

        "ocr-requests" -> {
            // The id sits in segment 1 and the kind in segment 2, as in ocr-requests/<id>/image.
            when (uri.pathSegments.getOrNull(2)) {

                "image" -> {
                    val clientId = try {
                        ClientId(uri.pathSegments.getOrNull(1) ?: return null)
                    } catch (e: IllegalArgumentException) {
                        ErrorReporter.logError(e, "Failed to parse uuid from URI: %s", uri)
                        return null
                    }
                    // A version that is present but not in UUID form makes UUID.fromString throw
                    // out of this function instead of returning null; the same holds for each
                    // version parameter below.
                    val version = uri.getQueryParameter("version")
                        ?.let { UUID.fromString(it) }
                        ?: return null
                    OcrDebugImageExport(
                        requestUuid = clientId,
                        version = version,
                    )
                }

                else -> {
                    ErrorReporter.logThrowable(IllegalArgumentException("Not a valid export target: $uri"))
                    null
                }
            }
        }

        "captures" -> {
            val uuid = try {
                FolderId(uri.pathSegments.getOrNull(1) ?: return null)
            } catch (e: IllegalArgumentException) {
                ErrorReporter.logError(e, "Failed to parse note uuid from URI: %s", uri)
                return null
            }
            CaptureExport(uuid)
        }

        "notes" -> {
            val syncId = try {
                SyncId(uri.pathSegments.getOrNull(1) ?: return null)
            } catch (e: IllegalArgumentException) {
                ErrorReporter.logError(e, "Failed to parse note uuid from URI: %s", uri)
                return null
            }
            val version = uri.getQueryParameter("version")
                ?.let { UUID.fromString(it) }
                ?: return null
            NoteExport(
                uuid = syncId,
                version = version,
            )
        }

        "boards" -> {

            // Segment 2 chooses between the OCR request export and a plain board export; any other
            // value, including no third segment, leads to a board export.
            when (uri.pathSegments.getOrNull(2)) {

                "ocr-requests" -> {
                    val boardId = try {
                        ItemId(uri.pathSegments.getOrNull(1) ?: return null)
                    } catch (e: IllegalArgumentException) {
                        ErrorReporter.logError(e, "Failed to parse board uuid from URI: %s", uri)
                        return null
                    }
                    val name = uri.getQueryParameter("name") ?: return null
                    val version = uri.getQueryParameter("version")
                        ?.let { UUID.fromString(it) }
                        ?: return null
                    OcrRequestsExport(
                        boardUuid = boardId,
                        boardName = name,
                        version = version,
                    )
                }

                else -> {
                    val boardId = try {
                        ItemId(uri.pathSegments.getOrNull(1) ?: return null)
                    } catch (e: IllegalArgumentException) {
                        ErrorReporter.logError(e, "Failed to parse board uuid from URI: %s", uri)
                        return null
                    }
                    val name = uri.getQueryParameter("name") ?: return null
                    // format is looked up among the ViewMode values, and a null result makes the
                    // whole target null, just as a missing parameter does.
                    val format = uri.getQueryParameter("format")
                        ?.let { format ->
                            ViewGeometry.enumValueOrNull(ViewMode.values(), format)
                        }
                        ?: return null
                    val version = uri.getQueryParameter("version")
                        ?.let { UUID.fromString(it) }
                        ?: return null
                    BoardExport(
                        boardUuid = boardId,
                        boardName = name,
                        format = format,
                        version = version,
                    )
                }
            }
        }

        else -> {
            ErrorReporter.logThrowable(IllegalArgumentException("Not a valid export target: $uri"))
            null
        }
    }
}

/**
 * Each argument becomes one encoded path segment on a content URI, matching the pathSegments that
 * parseExportTarget reads. Callers add query parameters to the returned builder, as in
 * buildExportUri("notes", id).appendQueryParameter("version", v).
 */
fun buildExportUri(vararg path: String): Uri.Builder = Uri.Builder()
    .scheme(ContentResolver.SCHEME_CONTENT)
    .authority("export.notes.example")
    .apply {
        path.forEach { appendPath(it) }
    }
