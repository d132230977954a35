/*
 * Pairs a media type with a default file extension, and the companion object predefines one
 * instance for each export format used here.
 */
package app.board.export

import app.content.MediaType2

data class FileType(val mime: MediaType2, val defaultFileExtension: String) {

  override fun toString(): String =
      "FileType(mime=$mime, defaultFileExtension=$defaultFileExtension)"

  companion object {
    val POSTIT = FileType(MediaType2.postitArchive, "postit")
    val PDF = FileType(MediaType2.pdf, "pdf")
    val PPTX = FileType(MediaType2.pptxPresentation, "pptx")
    val XLSX = FileType(MediaType2.xlsxSheet, "xlsx")
    val ZIP = FileType(MediaType2.zipArchive, "zip")
    val TXT = FileType(MediaType2.plainText, "txt")
    val JPEG = FileType(MediaType2.jpeg, "jpeg")
    val PNG = FileType(MediaType2.png, "png")
    val WEBP = FileType(MediaType2.webp, "webp")
    /**
     * HAR uses the generic octet-stream media type, so only its extension tells it apart.
     */
    val HAR = FileType(MediaType2.octetStream, "har")
  }
}
