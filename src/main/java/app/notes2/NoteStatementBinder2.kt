/*
 * Holds one note's column values and, when invoked, binds them into a prepared statement at fixed
 * indices 0 through 12. Values are bound as strings, doubles, a boolean, a nullable long or a
 * 32-byte blob.
 */
package app.notes2

import app.content.ParcelableUuid2
import app.geo.FolderId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.cash.sqldelight.db.SqlPreparedStatement
import app.note.DetectMode
import java.nio.ByteBuffer

public class NoteStatementBinder2(
  public val database: GroupDao,
  public val groupUuid: ParcelableUuid2,
  public val name: String?,
  public val width: Float,
  public val height: Float,
  public val sizeClass: SizeClass,
  public val noteCorners: Quadrilateral,
  public val flagged: Boolean,
  public val backgroundColor: Int?,
  public val contentImageUuid: NoteId,
  public val enhancementMethod: DetectMode,
  public val userText: String?,
  public val captureUuid: FolderId?,
  public val userProvidedText: String?,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(config: SqlPreparedStatement) {
    // The index order follows the statement's parameter order, so swapping two indices writes
    // values into the wrong columns.
    config.bindString(0, groupUuid.toString())
    config.bindString(1, name)
    config.bindDouble(2, width.toDouble())
    config.bindDouble(3, height.toDouble())
    // sizeClass is stored through its value property, but enhancementMethod below is stored by
    // enum name, so renaming a DetectMode constant changes what is written.
    config.bindString(4, sizeClass.value)
    // Four corner points packed as eight floats.
    val buf = ByteBuffer.wrap(ByteArray(32))
    // ByteBuffer defaults to big-endian, and eight floats of four bytes fill the 32-byte array
    // exactly. The order is topLeft, topRight, bottomRight, bottomLeft, with x before y.
    buf.putFloat(noteCorners.topLeft.x).putFloat(noteCorners.topLeft.y)
    buf.putFloat(noteCorners.topRight.x).putFloat(noteCorners.topRight.y)
    buf.putFloat(noteCorners.bottomRight.x).putFloat(noteCorners.bottomRight.y)
    buf.putFloat(noteCorners.bottomLeft.x).putFloat(noteCorners.bottomLeft.y)
    config.bindBytes(5, buf.array())
    config.bindBoolean(6, flagged)
    // A null backgroundColor binds SQL NULL rather than zero.
    config.bindLong(7, backgroundColor?.toLong())
    config.bindString(8, contentImageUuid.toString())
    config.bindString(9, enhancementMethod.name)
    config.bindString(10, userText)
    // A null captureUuid gives a null string, which binds SQL NULL.
    config.bindString(11, captureUuid?.toString())
    config.bindString(12, userProvidedText)
  }
}
