package com.google.android.gms.internal.measurement

import app.board.export.Relationship
import app.board.export.escapeXml
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Open XML helpers of the xlsx export: spreadsheet column names and relationship parts.
 */
object a4_2 {
    /** Zero-based column index to its letters: 0 is A, 25 is Z, 26 is AA. */
    @JvmStatic
    fun A(column: Int): String {
        var n = column + 1
        val name = StringBuilder()
        while (n > 0) {
            name.append('A' + (n - 1) % 26)
            n = (n - 1) / 26
        }
        return name.reverse().toString()
    }

    /** Writes one relationships part listing the given relationships. */
    @JvmStatic
    internal fun e(zip: ZipOutputStream, name: String, relationships: Iterable<Relationship>) {
        zip.putNextEntry(ZipEntry(name))
        val xml = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n")
        xml.append("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">\n")
        for (rel in relationships) {
            xml.append("    <Relationship Id=\"${rel.id.escapeXml()}\" ")
            xml.append("Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/${rel.type}\" ")
            xml.append("Target=\"${rel.target.escapeXml()}\"/>\n")
        }
        xml.append("</Relationships>\n")
        zip.write(xml.toString().toByteArray(Charsets.UTF_8))
        zip.closeEntry()
    }

    /** Adds a circle of [radius] around [center] to [path]. */
    @JvmStatic
    fun f(path: android.graphics.Path, center: android.graphics.PointF, radius: Float) =
        path.addCircle(center.x, center.y, radius, android.graphics.Path.Direction.CW)

    /** Starts a new contour of [path] at [point]. */
    @JvmStatic
    fun u(path: android.graphics.Path, point: android.graphics.PointF) = path.moveTo(point.x, point.y)

    /** Draws a line in [path] to [point]. */
    @JvmStatic
    fun s(path: android.graphics.Path, point: android.graphics.PointF) = path.lineTo(point.x, point.y)
}
