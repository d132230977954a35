/*
 * Rebuilds many of the app's parcelable types from a Parcel, choosing the type by the integer code
 * fixed at construction; BoardDialogArguments, for example, uses code 0. createFromParcel reads
 * fields in the exact order the matching writer put them, and newArray returns a typed null-filled
 * array for the same code. Codes 0 to 27 read plain sequential fields. Code 28 and every unlisted
 * code instead parse the Play services SafeParcel layout, which is a header, tagged fields and an
 * end check.
 */
package app.navigation

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import app.geo.ClientId
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.NoteSize
import app.geo.PointF2
import app.geo.Quadrilateral
import app.geo.ResourceId
import app.geo.SyncId
import app.geo.TagId
import app.noteeditor.CharcoalNoteColor
import app.noteeditor.GreenNoteColor
import app.noteeditor.IndigoNoteColor
import app.noteeditor.NoColorNoteColor
import app.noteeditor.NoteColorState
import app.noteeditor.RedNoteColor
import app.noteeditor.SavedState
import app.noteeditor.VisibilitySavedState
import app.parcel2.IntentPayload
import app.parcel2.StringListPayload
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import okhttp3.HttpUrl.Companion.toHttpUrl
import widget.state.CheckableSavedState
import java.util.LinkedHashSet
import java.util.UUID

/**
 * The type code selects the branch in both methods and never changes, so one instance serves
 * exactly one class.
 */
class ParcelCreator(val type: Int) : Parcelable.Creator<Any> {
  override fun createFromParcel(parcel: Parcel): Any = when (type) {
    // The int after the name is a presence flag, and the title is read only when that flag is
    // non-zero. A null title therefore takes one int and a set title takes two.
    0 -> BoardDialogArguments(
        boardName = parcel.readString()!!,
        dialogTitle = if (parcel.readInt() == 0) null else parcel.readInt(),
        forSpecificNote = parcel.readInt() != 0
    )
    // Enum values travel as their constant name, as in codes 4 and 6. valueOf throws
    // IllegalArgumentException for an unknown name, and the !! throws if the string is null.
    1 -> OcrApprovalResult.valueOf(parcel.readString()!!)
    2 -> Authenticated2(
        token = parcel.readString()!!
    )
    // A count comes first, then that many ItemId parcelables. The LinkedHashSet keeps their order
    // and drops duplicates, so the set can end up smaller than the count, and a null entry fails
    // on the !!.
    3 -> TrelloArguments(
        boardUuids = parcel.readInt().let { count ->
          LinkedHashSet<ItemId>(count).apply {
            for (i in 0 until count) {
              add(parcel.readParcelable<ItemId>(TrelloArguments::class.java.classLoader)!!)
            }
          }
        },
        trelloToken = parcel.readString()
    )
    4 -> GroupView.valueOf(parcel.readString()!!)
    // Seven strings in fixed order. The last one is parsed with OkHttp's toHttpUrl, which throws
    // IllegalArgumentException if it is not a valid http or https URL.
    5 -> TriggeredSurvey(
        id = parcel.readString()!!,
        title = parcel.readString()!!,
        description = parcel.readString()!!,
        positiveButton = parcel.readString()!!,
        negativeButton = parcel.readString()!!,
        trigger = SurveyTrigger.valueOf(parcel.readString()!!),
        url = parcel.readString()!!.toHttpUrl()
    )
    6 -> SurveyState.valueOf(parcel.readString()!!)
    7 -> Arguments(
        animationDelay = parcel.readLong(),
        currentTypeList = parcel.readString()!!
    )
    // The int is read only to move the parcel past it, and the result is always the Cancelled
    // object.
    8 -> {
      parcel.readInt()
      Cancelled
    }
    // Ids are stored as two longs. Kotlin evaluates arguments left to right, so the first long
    // becomes the UUID's most significant half, and the same holds for codes 10 to 16 below.
    9 -> ItemId(
        raw = UUID(parcel.readLong(), parcel.readLong())
    )
    10 -> FolderId(
        raw = UUID(parcel.readLong(), parcel.readLong())
    )
    11 -> NoteId(
        raw = UUID(parcel.readLong(), parcel.readLong())
    )
    12 -> TagId(
        raw = UUID(parcel.readLong(), parcel.readLong())
    )
    13 -> ResourceId(
        raw = UUID(parcel.readLong(), parcel.readLong())
    )
    // Width is read before height, both as floats.
    14 -> NoteSize(
        width = parcel.readFloat(),
        height = parcel.readFloat()
    )
    15 -> SyncId(
        raw = UUID(parcel.readLong(), parcel.readLong())
    )
    16 -> ClientId(
        raw = UUID(parcel.readLong(), parcel.readLong())
    )
    17 -> PointF2(
        x = parcel.readFloat(),
        y = parcel.readFloat()
    )
    // Corners are read inline through PointF2.CREATOR rather than readParcelable, so no class name
    // precedes them. Their order decides which corner is which.
    18 -> Quadrilateral(
        corner1 = PointF2.CREATOR.createFromParcel(parcel),
        corner2 = PointF2.CREATOR.createFromParcel(parcel),
        corner3 = PointF2.CREATOR.createFromParcel(parcel),
        corner4 = PointF2.CREATOR.createFromParcel(parcel)
    )
    // The super state may be null because there is no !! on it. It is read with this class's
    // loader, followed by the visibility flag as an int.
    19 -> VisibilitySavedState(
        superState = parcel.readParcelable<Parcelable>(VisibilitySavedState::class.java.classLoader),
        visible = parcel.readInt() != 0
    )
    // Two nullable nested states come first, then the drawing UUID as two longs, with the high
    // half first.
    20 -> SavedState(
        parentState = parcel.readParcelable<Parcelable>(SavedState::class.java.classLoader),
        textInputState = parcel.readParcelable<Parcelable>(SavedState::class.java.classLoader),
        drawingUuid = UUID(parcel.readLong(), parcel.readLong())
    )
    // Each colour singleton, here and in codes 22 to 25, consumes and ignores one int, just as
    // Cancelled does.
    21 -> {
      parcel.readInt()
      NoColorNoteColor
    }
    22 -> {
      parcel.readInt()
      CharcoalNoteColor
    }
    23 -> {
      parcel.readInt()
      IndigoNoteColor
    }
    24 -> {
      parcel.readInt()
      GreenNoteColor
    }
    25 -> {
      parcel.readInt()
      RedNoteColor
    }
    // Three nullable nested states are read in this fixed order, all with the NoteColorState class
    // loader.
    26 -> NoteColorState(
        selectedSavedState = parcel.readParcelable<Parcelable>(NoteColorState::class.java.classLoader),
        redSavedState = parcel.readParcelable(NoteColorState::class.java.classLoader),
        orangeSavedState = parcel.readParcelable(NoteColorState::class.java.classLoader)
    )
    // The checked flag is read before the super state, which is the reverse of
    // VisibilitySavedState's order.
    27 -> CheckableSavedState(
        isChecked = parcel.readInt() != 0,
        superState = parcel.readParcelable<Parcelable>(CheckableSavedState::class.java.classLoader)
    )
    // Fields absent from the parcel keep these defaults of 0, 0 and null.
    28 -> {
      var requestCode = 0
      var resultCode = 0
      var data = null as Intent?
      val s = SafeParcelReader.validateObjectHeader(parcel)
      while (parcel.dataPosition() < s) {
        val int: Int = parcel.readInt()
        // toChar keeps the low 16 bits of each field header, which hold the field id. Ids 1 to 3
        // fill the three values, and any other id is skipped by its encoded size.
        when (int.toChar()) {
          1.toChar() -> requestCode = SafeParcelReader.readInt(parcel, int)
          2.toChar() -> resultCode = SafeParcelReader.readInt(parcel, int)
          3.toChar() -> data = SafeParcelReader.createParcelable(parcel, int, Intent.CREATOR)
          else -> SafeParcelReader.skipUnknownField(parcel, int)
        }
      }
      // This throws if the loop did not end exactly on the end position, for example when a field
      // overran it.
      SafeParcelReader.ensureAtEnd(parcel, s)
      IntentPayload(
          requestCode = requestCode,
          resultCode = resultCode,
          data = data
      )
    }
    else -> {
      // Any code not matched above, negative ones included, ends up here. It reads a SafeParcel
      // object with a string list at id 1 and a callback string at id 2.
      var callback = null as String?
      var args = null as java.util.ArrayList<String>?
      val s = SafeParcelReader.validateObjectHeader(parcel)
      while (parcel.dataPosition() < s) {
        val int: Int = parcel.readInt()
        when (int.toChar()) {
          1.toChar() -> {
            // readSize returns the field's byte length. The start is saved so the reader can jump
            // to start plus size afterwards, however much createStringArrayList consumed.
            val size: Int = SafeParcelReader.readSize(parcel, int)
            val newPosition = parcel.dataPosition()
            // A zero-size field yields null rather than an empty list, and nothing further is read
            // for it.
            args = if (size == 0) null else {
              val array = parcel.createStringArrayList()
              parcel.setDataPosition(newPosition + size)
              array
            }
          }
          2.toChar() -> callback = SafeParcelReader.createString(parcel, int)
          else -> SafeParcelReader.skipUnknownField(parcel, int)
        }
      }
      SafeParcelReader.ensureAtEnd(parcel, s)
      StringListPayload(
          callback = callback,
          args = args
      )
    }
  }

  /**
   * The else branch matches createFromParcel's fallback, so both methods agree that unlisted codes
   * mean StringListPayload.
   */
  override fun newArray(size: Int): Array<out Any?> = when (type) {
        0 -> arrayOfNulls<BoardDialogArguments>(size)
        1 -> arrayOfNulls<OcrApprovalResult>(size)
        2 -> arrayOfNulls<Authenticated2>(size)
        3 -> arrayOfNulls<TrelloArguments>(size)
        4 -> arrayOfNulls<GroupView>(size)
        5 -> arrayOfNulls<TriggeredSurvey>(size)
        6 -> arrayOfNulls<SurveyState>(size)
        7 -> arrayOfNulls<Arguments>(size)
        8 -> arrayOfNulls<Cancelled>(size)
        9 -> arrayOfNulls<ItemId>(size)
        10 -> arrayOfNulls<FolderId>(size)
        11 -> arrayOfNulls<NoteId>(size)
        12 -> arrayOfNulls<TagId>(size)
        13 -> arrayOfNulls<ResourceId>(size)
        14 -> arrayOfNulls<NoteSize>(size)
        15 -> arrayOfNulls<SyncId>(size)
        16 -> arrayOfNulls<ClientId>(size)
        17 -> arrayOfNulls<PointF2>(size)
        18 -> arrayOfNulls<Quadrilateral>(size)
        19 -> arrayOfNulls<VisibilitySavedState>(size)
        20 -> arrayOfNulls<SavedState>(size)
        21 -> arrayOfNulls<NoColorNoteColor>(size)
        22 -> arrayOfNulls<CharcoalNoteColor>(size)
        23 -> arrayOfNulls<IndigoNoteColor>(size)
        24 -> arrayOfNulls<GreenNoteColor>(size)
        25 -> arrayOfNulls<RedNoteColor>(size)
        26 -> arrayOfNulls<NoteColorState>(size)
        27 -> arrayOfNulls<CheckableSavedState>(size)
        28 -> arrayOfNulls<IntentPayload>(size)
        else -> arrayOfNulls<StringListPayload>(size)
    }
}
