package com.quaranix.postit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for the native half of android.graphics.pdf.PdfDocument, which Robolectric's native
 * graphics do not hold (registered in robolectric.properties). Each page is a white bitmap of the
 * page's size (one pixel a point) that the page's canvas draws into; writeTo writes a PDF 1.4 file
 * with one page a page, each showing its bitmap as a JPEG image.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private class Page(val width: Int, val height: Int, val bitmap: Bitmap)

    @Implementation
    protected fun nativeCreateDocument(): Long = nextDocument.incrementAndGet().also { documents[it] = mutableListOf() }

    @Implementation
    protected fun nativeFinishPage(document: Long) {}

    @Implementation
    protected fun nativeClose(document: Long) {
        documents.remove(document)
    }

    @Implementation
    protected fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) {
        val pages = documents.getValue(document)
        val pdf = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun obj(body: ByteArray) {
            offsets += pdf.size()
            pdf.write("${offsets.size} 0 obj\n".toByteArray())
            pdf.write(body)
            pdf.write("\nendobj\n".toByteArray())
        }
        pdf.write("%PDF-1.4\n".toByteArray())
        // Objects: 1 catalog, 2 page tree, then for each page its page, image and content objects.
        obj("<< /Type /Catalog /Pages 2 0 R >>".toByteArray())
        val kids = pages.indices.joinToString(" ") { "${3 + it * 3} 0 R" }
        obj("<< /Type /Pages /Kids [$kids] /Count ${pages.size} >>".toByteArray())
        pages.forEachIndexed { index, page ->
            val first = 3 + index * 3
            obj(("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${page.width} ${page.height}] " +
                "/Resources << /XObject << /Im0 ${first + 1} 0 R >> >> /Contents ${first + 2} 0 R >>").toByteArray())
            val jpeg = ByteArrayOutputStream().also { page.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            obj(("<< /Type /XObject /Subtype /Image /Width ${page.bitmap.width} /Height ${page.bitmap.height} " +
                "/ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>\nstream\n").toByteArray() +
                jpeg + "\nendstream".toByteArray())
            val content = "q ${page.width} 0 0 ${page.height} 0 0 cm /Im0 Do Q".toByteArray()
            obj("<< /Length ${content.size} >>\nstream\n".toByteArray() + content + "\nendstream".toByteArray())
        }
        val xref = pdf.size()
        pdf.write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n".toByteArray())
        offsets.forEach { pdf.write("%010d 00000 n \n".format(it).toByteArray()) }
        pdf.write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
        out.write(pdf.toByteArray())
    }

    companion object {
        private val nextDocument = AtomicLong()
        private val documents = ConcurrentHashMap<Long, MutableList<Page>>()

        /** A canvas of its own (the page's PdfCanvas owns it) that draws into the page's bitmap. */
        @JvmStatic
        @Implementation
        protected fun nativeStartPage(document: Long, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): Long {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
            documents.getValue(document) += Page(width, height, bitmap)
            val initRaster = Canvas::class.java.getDeclaredMethod("nInitRaster", Long::class.javaPrimitiveType).apply { isAccessible = true }
            return initRaster.invoke(null, bitmap.getNativeInstance()) as Long
        }
    }
}
