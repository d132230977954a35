/*
 * Rebuilds objects from a Parcel for one of many types chosen by kind, and writes
 * GetServiceRequest back out. Kinds 0 to 8 decode the SafeParcelReader format: an object header
 * giving the end position, then tagged fields in any order, each held in a local until the loop
 * ends and then passed to a constructor or to safeParcelable. Kinds 9 and up read bare values in a
 * fixed order with no tags. newArray follows the kind mapping, and writeToParcel emits the field
 * ids that kind 8 reads, taking values from GetServiceRequest fields read by reflection.
 */
package app.parcel3

import android.accounts.Account
import android.app.PendingIntent
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import app.board4.AwaitingOcrForTitleDrop
import app.board4.BoardOption
import app.board4.SavedState as BoardScreenState
import app.board4.FragmentRecord
import app.navigation.ExistingBoardAction
import app.navigation.ShowBoard
import app.content.BoardsAccess
import app.content.CapturesAccess
import app.content.ErrorReporter
import app.content.LatLng
import app.content.NoteColor
import app.content.NotesAccess
import app.content.OcrErrorType
import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteSize
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.identity2.Error as AuthError
import app.identity2.Authenticated
import app.identity2.LoggedOut
import app.imaging.DetectedNote
import app.navigation.CaptureTransitionData
import app.pending.ImageCopier
import app.pending.PendingIntentHolder
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.quaranix.postit.capture.NoteDetectionResult
import com.quaranix.postit.capture.SuggestedNote
import app.parcel.safeParcelable
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.Feature
import com.google.android.gms.common.internal.ClientIdentity
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration
import com.google.android.gms.common.internal.GetServiceRequest
import com.google.android.gms.common.internal.MethodInvocation
import com.google.android.gms.common.internal.RootTelemetryConfiguration
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.common.internal.zat
import com.google.android.gms.common.internal.zav
import com.google.android.gms.common.internal.zzk
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import java.util.UUID

// One creator shared by several parcelable types; kind selects the type that is built
@Suppress("UNCHECKED_CAST")
class ParcelCreator(val kind: Int) : Parcelable.Creator<Any> {

    /**
     * Reading starts at the parcel's current position and stops just after this object, so a
     * caller can read further values after it. Framed kinds stop exactly at the end their header
     * declares, and positional kinds stop after their last read.
     */
    override fun createFromParcel(parcel: Parcel): Any {
        return when (kind) {
            0 -> {
                var readInt = 0
                var str: String? = null
                // Reads the object header and returns the absolute position just past the object's
                // data; every field loop below runs until the read position reaches it.
                val end = SafeParcelReader.validateObjectHeader(parcel)
                // Each field starts with an int header whose low 16 bits, taken here by toChar,
                // are the field id; the reader for that type uses the header to find the field
                // size. An id with no branch is skipped by its size, so an object carrying extra
                // fields still decodes, and a field that never appears keeps the default set
                // above.
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> readInt = SafeParcelReader.readInt(parcel, header)
                        '\u0002' -> str = SafeParcelReader.createString(parcel, header)
                        else -> SafeParcelReader.skipUnknownField(parcel, header)
                    }
                }
                // Throws if reading stopped anywhere but at end, for example when a field reader
                // consumed more bytes than its header allowed.
                SafeParcelReader.ensureAtEnd(parcel, end)
                ClientIdentity(readInt, str)
            }

            1 -> {
                var readInt = 0
                // Stays null when field 2 is absent; createTypedList builds each element with
                // MethodInvocation.CREATOR.
                var methodInvocations: ArrayList<MethodInvocation>? = null
                val end = SafeParcelReader.validateObjectHeader(parcel)
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> readInt = SafeParcelReader.readInt(parcel, header)
                        '\u0002' -> methodInvocations = SafeParcelReader.createTypedList(parcel, header, MethodInvocation.CREATOR)
                        else -> SafeParcelReader.skipUnknownField(parcel, header)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                TelemetryData(readInt, methodInvocations)
            }

            2 -> {
                var readInt = 0
                var readInt2 = 0
                var j = 0L
                var j2 = 0L
                var readInt3 = 0
                var readInt4 = 0
                var str: String? = null
                var str2: String? = null
                // Unlike the other ints, this one defaults to -1, so a parcel without field 9
                // yields -1 rather than 0.
                var readInt5 = -1
                val end = SafeParcelReader.validateObjectHeader(parcel)
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> readInt2 = SafeParcelReader.readInt(parcel, header)
                        '\u0002' -> readInt = SafeParcelReader.readInt(parcel, header)
                        '\u0003' -> readInt3 = SafeParcelReader.readInt(parcel, header)
                        '\u0004' -> j = SafeParcelReader.readLong(parcel, header)
                        '\u0005' -> j2 = SafeParcelReader.readLong(parcel, header)
                        '\u0006' -> str = SafeParcelReader.createString(parcel, header)
                        '\u0007' -> str2 = SafeParcelReader.createString(parcel, header)
                        '\u0008' -> readInt4 = SafeParcelReader.readInt(parcel, header)
                        '\u0009' -> readInt5 = SafeParcelReader.readInt(parcel, header)
                        else -> SafeParcelReader.skipUnknownField(parcel, header)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                // Arguments go in field-id order 1 to 9, which is why readInt2 (field 1) comes
                // before readInt (field 2).
                MethodInvocation(readInt2, readInt, readInt3, j, j2, str, str2, readInt4, readInt5)
            }

            3 -> {
                var readInt = 0
                var account: Account? = null
                var readInt2 = 0
                var signInAccount: GoogleSignInAccount? = null
                val end = SafeParcelReader.validateObjectHeader(parcel)
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> readInt = SafeParcelReader.readInt(parcel, header)
                        '\u0002' -> account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR)
                        '\u0003' -> readInt2 = SafeParcelReader.readInt(parcel, header)
                        '\u0004' -> signInAccount = SafeParcelReader.createParcelable(parcel, header, GoogleSignInAccount.CREATOR)
                        else -> SafeParcelReader.skipUnknownField(parcel, header)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                // The target class and the decoded values, in field-id order 1 to 4, go to
                // safeParcelable.
                safeParcelable<zat>(zat::class.java, readInt, account, readInt2, signInAccount)
            }

            4 -> {
                val end = SafeParcelReader.validateObjectHeader(parcel)
                // Field 2 is kept as a raw IBinder; nothing here turns it into an interface.
                var accountBinder: IBinder? = null
                var connectionResult: ConnectionResult? = null
                var readInt = 0
                var bl = false
                var bl2 = false
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> readInt = SafeParcelReader.readInt(parcel, header)
                        '\u0002' -> accountBinder = SafeParcelReader.readIBinder(parcel, header)
                        '\u0003' -> connectionResult = SafeParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR)
                        '\u0004' -> bl = SafeParcelReader.readBoolean(parcel, header)
                        '\u0005' -> bl2 = SafeParcelReader.readBoolean(parcel, header)
                        else -> SafeParcelReader.skipUnknownField(parcel, header)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                safeParcelable<zav>(zav::class.java, readInt, accountBinder, connectionResult, bl, bl2)
            }

            5 -> {
                val end = SafeParcelReader.validateObjectHeader(parcel)
                var readInt = 0
                var bl = false
                var bl2 = false
                var readInt2 = 0
                var readInt3 = 0
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> readInt = SafeParcelReader.readInt(parcel, header)
                        '\u0002' -> bl = SafeParcelReader.readBoolean(parcel, header)
                        '\u0003' -> bl2 = SafeParcelReader.readBoolean(parcel, header)
                        '\u0004' -> readInt2 = SafeParcelReader.readInt(parcel, header)
                        '\u0005' -> readInt3 = SafeParcelReader.readInt(parcel, header)
                        else -> SafeParcelReader.skipUnknownField(parcel, header)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                // Built directly in field-id order 1 to 5; an absent boolean is false and an
                // absent int is 0.
                RootTelemetryConfiguration(readInt, bl, bl2, readInt2, readInt3)
            }

            6 -> {
                var telemetryConfiguration: ConnectionTelemetryConfiguration? = null
                var arr: Array<Feature>? = null
                val end = SafeParcelReader.validateObjectHeader(parcel)
                var readInt = 0
                // Unlike kind 8, a missing bundle here stays null rather than becoming an empty
                // Bundle.
                var bundle: Bundle? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> bundle = SafeParcelReader.createBundle(parcel, header)
                        '\u0002' -> arr = SafeParcelReader.createTypedArray(parcel, header, Feature.CREATOR)
                        '\u0003' -> readInt = SafeParcelReader.readInt(parcel, header)
                        '\u0004' -> telemetryConfiguration = SafeParcelReader.createParcelable(parcel, header, ConnectionTelemetryConfiguration.CREATOR)
                        else -> SafeParcelReader.skipUnknownField(parcel, header)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                safeParcelable<zzk>(
                    zzk::class.java,
                    bundle,
                    arr,
                    readInt,
                    telemetryConfiguration
                )
            }

            7 -> {
                var iArr: IntArray? = null
                var rootTelemetryConfiguration: RootTelemetryConfiguration? = null
                var iArr2: IntArray? = null
                val end = SafeParcelReader.validateObjectHeader(parcel)
                var readInt = 0
                var bl = false
                var bl2 = false
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header.toChar()) {
                        '\u0001' -> rootTelemetryConfiguration = SafeParcelReader.createParcelable(parcel, header, RootTelemetryConfiguration.CREATOR)
                        '\u0002' -> bl = SafeParcelReader.readBoolean(parcel, header)
                        '\u0003' -> bl2 = SafeParcelReader.readBoolean(parcel, header)
                        '\u0004' -> {
                            // The int arrays are read by hand: readSize gives the field's byte
                            // length from the header, and a length of 0 means the field holds
                            // null.
                            val size = SafeParcelReader.readSize(parcel, header)
                            val dataPosition = parcel.dataPosition()
                            if (size != 0) {
                                val array = parcel.createIntArray()
                                // Jumps to the field's end by its declared size rather than by how
                                // far createIntArray moved, so the next header is read from the
                                // right place; for example, size 12 at position 100 puts the next
                                // read at 112.
                                parcel.setDataPosition(dataPosition + size)
                                iArr = array
                            } else {
                                iArr = null
                            }
                        }

                        '\u0005' -> readInt = SafeParcelReader.readInt(parcel, header)
                        '\u0006' -> {
                            // Field 6 uses the same size-and-skip steps as field 4.
                            val size = SafeParcelReader.readSize(parcel, header)
                            val dataPosition = parcel.dataPosition()
                            if (size != 0) {
                                val array = parcel.createIntArray()
                                parcel.setDataPosition(dataPosition + size)
                                iArr2 = array
                            } else {
                                iArr2 = null
                            }
                        }

                        else -> SafeParcelReader.skipUnknownField(parcel, header)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                // Arguments follow field ids 1 to 6: root configuration, two booleans, first
                // array, int, second array.
                safeParcelable<ConnectionTelemetryConfiguration>(ConnectionTelemetryConfiguration::class.java, rootTelemetryConfiguration, bl, bl2, iArr, readInt, iArr2)
            }

            8 -> {
                // These defaults are non-null, so absent fields 6, 7, 10 and 11 reach
                // GetServiceRequest as an empty Bundle and empty Scope and Feature arrays, while
                // the strings, binder and account stay null.
                var bundle = Bundle()
                var arrScopes = emptyArray<Scope>()
                var defaultFeatures = emptyArray<Feature>()
                // apiFeatures starts as the very same empty array object as defaultFeatures; each
                // is replaced on its own when its field is read.
                var apiFeatures = defaultFeatures
                var account: Account? = null
                var iBinder: IBinder? = null
                var str: String? = null
                var str2: String? = null
                var readInt = 0
                var readInt3 = 0
                var readInt4 = 0
                var readInt5 = 0
                var bl = false
                var bl2 = false
                val end = SafeParcelReader.validateObjectHeader(parcel)
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    // Field id 9 has no branch, so a field 9 in the parcel is skipped like any
                    // unknown id.
                    when (header.toChar()) {
                        '\u0001' -> readInt4 = SafeParcelReader.readInt(parcel, header)
                        '\u0002' -> readInt5 = SafeParcelReader.readInt(parcel, header)
                        '\u0003' -> readInt3 = SafeParcelReader.readInt(parcel, header)
                        '\u0004' -> str = SafeParcelReader.createString(parcel, header)
                        '\u0005' -> iBinder = SafeParcelReader.readIBinder(parcel, header)
                        '\u0006' -> arrScopes = SafeParcelReader.createTypedArray(parcel, header, Scope.CREATOR)
                        '\u0007' -> bundle = SafeParcelReader.createBundle(parcel, header)
                        '\u0008' -> account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR)
                        '\u000a' -> defaultFeatures = SafeParcelReader.createTypedArray(parcel, header, Feature.CREATOR)
                        '\u000b' -> {
                            apiFeatures = SafeParcelReader.createTypedArray(parcel, header, Feature.CREATOR)
                        }

                        '\u000c' -> bl = SafeParcelReader.readBoolean(parcel, header)
                        '\u000d' -> readInt = SafeParcelReader.readInt(parcel, header)
                        '\u000e' -> bl2 = SafeParcelReader.readBoolean(parcel, header)
                        '\u000f' -> str2 = SafeParcelReader.createString(parcel, header)
                        else -> SafeParcelReader.skipUnknownField(parcel, header)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                // Returns from createFromParcel directly; the arguments follow field ids 1 to 15
                // without 9, in the same order that writeToParcel writes them.
                return safeParcelable<GetServiceRequest>(
                    GetServiceRequest::class.java,
                    readInt4,
                    readInt5,
                    readInt3,
                    str,
                    iBinder,
                    arrScopes,
                    bundle,
                    account,
                    defaultFeatures,
                    apiFeatures,
                    bl,
                    readInt,
                    bl2,
                    str2
                )
            }

            9 -> {
                // From here on there are no headers: each kind reads bare values in a fixed order,
                // so the writer must write the same types in the same order, and a value missing
                // or added shifts every later read.
                val str2 = parcel.readString() as String
                // Read in place through its CREATOR with no null marker, so a Quadrilateral must
                // always have been written here.
                val quadrilateral = Quadrilateral.CREATOR.createFromParcel(parcel)
                val readFloat = parcel.readFloat()
                // The size class is stored by enum constant name; an unknown name makes valueOf
                // throw IllegalArgumentException.
                val sizeClass = SizeClass.valueOf(parcel.readString() as String)
                return DetectedNote(
                    str2,
                    quadrilateral,
                    readFloat,
                    sizeClass,
                    NoteSize.CREATOR.createFromParcel(parcel)
                )
            }

            // A null string fails here with a NullPointerException.
            10 -> return NoteDetectionResult(parcel.readString()!!)
            // The string is JSON that SuggestedNote.createFromJson parses before the object is
            // built.
            11 -> return SuggestedNote(SuggestedNote.createFromJson(parcel.readString()!!))
            12 -> return Authenticated(parcel.readString() as String)
            // Reads a Java-serialized object and casts it; anything that is not a Throwable throws
            // ClassCastException.
            13 -> return AuthError(parcel.readSerializable() as Throwable)
            // LoggedOut takes a nullable string, so a null value passes through unchecked.
            14 -> return LoggedOut(parcel.readString())
            15 -> {
                // The PendingIntent is loaded with ImageCopier's class loader; the int after it is
                // a flag where any nonzero value means true.
                val intent =
                    parcel.readParcelable<PendingIntent>(ImageCopier::class.java.classLoader)
                return PendingIntentHolder(intent, parcel.readInt() != 0)
            }

            16 -> return BoardOption.valueOf(parcel.readString() as String)
            17 -> {
                val str = parcel.readString() as String
                // The fragment state may be null; the trailing int is a flag, nonzero meaning
                // true.
                val readParcelable =
                    parcel.readParcelable<androidx.fragment.app.Fragment.SavedState>(FragmentRecord::class.java.classLoader)
                val z = parcel.readInt() != 0
                return FragmentRecord(str, readParcelable, z)
            }

            18 -> {
                // Nested parcelables are read with the class loader of the type being built so
                // that the app's own classes resolve; !! makes a null item id throw.
                val udbRecordId =
                    parcel.readParcelable<ItemId>(ExistingBoardAction::class.java.classLoader)!!
                val readString = parcel.readString() as String
                return ExistingBoardAction(udbRecordId, readString)
            }

            19 -> {
                val freeThumbId =
                    parcel.readParcelable<ItemId>(ShowBoard::class.java.classLoader)!!
                // Unlike the item id, folderId and the transition data may be null.
                val folderId = parcel.readParcelable<FolderId>(ShowBoard::class.java.classLoader)
                val readParcelable2 = parcel.readParcelable<CaptureTransitionData>(
                    ShowBoard::class.java.classLoader
                )
                return ShowBoard(freeThumbId, folderId, readParcelable2)
            }

            20 -> {
                // Both ids are required; either one being null throws a NullPointerException.
                val itemId =
                    parcel.readParcelable<ParcelableUuid2>(AwaitingOcrForTitleDrop::class.java.classLoader)!!
                val syncId =
                    parcel.readParcelable<SyncId>(AwaitingOcrForTitleDrop::class.java.classLoader)!!
                return AwaitingOcrForTitleDrop(itemId, syncId)
            }

            21 -> {
                // pane is read as any Parcelable and must be non-null.
                val pane =
                    parcel.readParcelable<Parcelable>(BoardScreenState::class.java.classLoader)!!
                val topBarSlotId = parcel.readParcelable<ParcelableUuid2>(
                    BoardScreenState::class.java.classLoader
                )!!
                val z2 = parcel.readInt() != 0
                // A nullable string is stored as an int presence flag, followed by the string only
                // when the flag is nonzero; flag 0 gives a null mode and reads no string,
                // otherwise the string is mapped by enum name.
                val readString = if (parcel.readInt() == 0) null else parcel.readString()!!
                val mode = if (readString == null) null else BoardGridMode.valueOf(readString)
                val readInt = parcel.readInt()
                // The count comes first, then that many key-value pairs; LinkedHashMap keeps them
                // in written order, and a repeated key keeps its first position with the last
                // value. A negative count makes the LinkedHashMap constructor throw.
                val map = LinkedHashMap<Parcelable?, Parcelable?>(readInt)
                var i = 0
                // For count 2 the loop reads key1, value1, key2, value2 and stops once i reaches
                // 2; a count of 0 reads nothing.
                while (i != readInt) {
                    i++
                    val key =
                        parcel.readParcelable<Parcelable>(BoardScreenState::class.java.classLoader)
                    val value =
                        parcel.readParcelable<Parcelable>(BoardScreenState::class.java.classLoader)
                    map[key] = value
                }
                return BoardScreenState(
                    pane,
                    topBarSlotId,
                    z2,
                    mode,
                    map as LinkedHashMap<ParcelableUuid2, Parcelable>
                )
            }

            // The two longs are the UUID's most and then least significant bits, in the order the
            // UUID constructor takes them.
            22 -> return ParcelableUuid2(
                UUID(
                    parcel.readLong(),
                    parcel.readLong()
                )
            )

            // Decodes exactly like kind 22, into the same type.
            23 -> return ParcelableUuid2(
                UUID(
                    parcel.readLong(),
                    parcel.readLong()
                )
            )

            // Two doubles, passed in read order as the constructor's first and second arguments.
            24 -> return LatLng(
                parcel.readDouble(),
                parcel.readDouble()
            )

            // Both enums are read by constant name and throw IllegalArgumentException on an
            // unknown name.
            25 -> return NoteColor.valueOf(parcel.readString() as String)
            26 -> return OcrErrorType.valueOf(parcel.readString() as String)
            27 -> {
                val readInt2 = parcel.readInt()
                // A count, then that many parcelables; the LinkedHashSet keeps first-seen order
                // and drops duplicates, so the set can hold fewer items than the count, e.g. count
                // 3 with one repeated id gives 2 entries.
                val linkedHashSet = LinkedHashSet<Parcelable?>(readInt2)
                var i2 = 0
                while (i2 != readInt2) {
                    i2++
                    linkedHashSet.add(parcel.readParcelable(BoardsAccess::class.java.classLoader))
                }
                return BoardsAccess(linkedHashSet as Set<ParcelableUuid2>)
            }

            28 -> {
                val readInt3 = parcel.readInt()
                // Same count-then-items layout as kind 27.
                val linkedHashSet2 = LinkedHashSet<Parcelable?>(readInt3)
                var i3 = 0
                while (i3 != readInt3) {
                    i3++
                    linkedHashSet2.add(
                        parcel.readParcelable(
                            CapturesAccess::class.java.classLoader
                        )
                    )
                }
                return CapturesAccess(linkedHashSet2 as Set<ParcelableUuid2>)
            }

            else -> {
                // Every kind not matched above, including negatives and 29 or more, decodes
                // NotesAccess with the same count-then-items set as kinds 27 and 28.
                val readInt4 = parcel.readInt()
                val linkedHashSet3 = LinkedHashSet<Parcelable?>(readInt4)
                var i4 = 0
                while (i4 != readInt4) {
                    i4++
                    linkedHashSet3.add(parcel.readParcelable(NotesAccess::class.java.classLoader))
                }
                // Two int flags follow the set and are read in argument order, nonzero meaning
                // true.
                return NotesAccess(linkedHashSet3 as Set<ParcelableUuid2>, parcel.readInt() != 0, parcel.readInt() != 0)
            }
        }
    }

    /**
     * Returns an array of size nulls whose element type is chosen by kind, falling back to
     * NotesAccess for unmatched kinds as createFromParcel does.
     */
    override fun newArray(size: Int): Array<out Any?> {
        return when (kind) {
            0 -> arrayOfNulls<ClientIdentity>(size)
            1 -> arrayOfNulls<TelemetryData>(size)
            2 -> arrayOfNulls<MethodInvocation>(size)
            3 -> arrayOfNulls<zat>(size)
            4 -> arrayOfNulls<zav>(size)
            5 -> arrayOfNulls<RootTelemetryConfiguration>(size)
            6 -> arrayOfNulls<zzk>(size)
            7 -> arrayOfNulls<ConnectionTelemetryConfiguration>(size)
            8 -> arrayOfNulls<GetServiceRequest>(size)
            9 -> arrayOfNulls<DetectedNote>(size)
            10 -> arrayOfNulls<NoteDetectionResult>(size)
            11 -> arrayOfNulls<SuggestedNote>(size)
            12 -> arrayOfNulls<Authenticated>(size)
            13 -> arrayOfNulls<AuthError>(size)
            14 -> arrayOfNulls<LoggedOut>(size)
            15 -> arrayOfNulls<ImageCopier>(size)
            16 -> arrayOfNulls<BoardOption>(size)
            17 -> arrayOfNulls<FragmentRecord>(size)
            18 -> arrayOfNulls<ExistingBoardAction>(size)
            19 -> arrayOfNulls<ShowBoard>(size)
            20 -> arrayOfNulls<AwaitingOcrForTitleDrop>(size)
            21 -> arrayOfNulls<BoardScreenState>(size)
            22 -> arrayOfNulls<ParcelableUuid2>(size)
            23 -> arrayOfNulls<ParcelableUuid2>(size)
            24 -> arrayOfNulls<LatLng>(size)
            25 -> arrayOfNulls<NoteColor>(size)
            26 -> arrayOfNulls<OcrErrorType>(size)
            27 -> arrayOfNulls<BoardsAccess>(size)
            28 -> arrayOfNulls<CapturesAccess>(size)
            else -> arrayOfNulls<NotesAccess>(size)
        }
    }

    companion object {
        @JvmStatic
        fun writeToParcel(request: GetServiceRequest, out: Parcel, index: Int) {
            // The start returned by beginHeader is kept so endHeader can close the object once
            // every field is written; the fields in between use the ids that kind 8 of
            // createFromParcel reads.
            val start = ErrorReporter.beginHeader(out, 20293)
            // Each int field is written as a header with its id and a size of 4 bytes, followed by
            // the raw int.
            ErrorReporter.writeHeader(out, 1, 4)
            out.writeInt(request.version)
            ErrorReporter.writeHeader(out, 2, 4)
            out.writeInt(request.serviceId)
            ErrorReporter.writeHeader(out, 3, 4)
            out.writeInt(request.clientVersion)
            // Strings, binder, arrays, bundle and account go through ErrorReporter helpers that
            // take the field id; index is passed on to the helpers that write nested parcelables.
            ErrorReporter.writeString(out, 4, request.callingPackage)
            ErrorReporter.writeBinder(out, 5, request.accountBinder)
            ErrorReporter.writeTypedArray(out, 6, request.scopes, index)
            ErrorReporter.writeBundle(out, 7, request.extras)
            ErrorReporter.writeParcelable(out, 8, request.account, index)
            // The ids jump from 8 to 10, so no field 9 is written.
            ErrorReporter.writeTypedArray(out, 10, request.defaultFeatures, index)
            ErrorReporter.writeTypedArray(out, 11, request.apiFeatures, index)
            ErrorReporter.writeHeader(out, 12, 4)
            // Booleans are written as 4-byte ints, 1 or 0, which readBoolean in kind 8 reads back.
            out.writeInt(if (request.connectionInfoSupported) 1 else 0)
            ErrorReporter.writeHeader(out, 13, 4)
            out.writeInt(request.requestId)
            ErrorReporter.writeHeader(out, 14, 4)
            out.writeInt(if (request.telemetryRequested) 1 else 0)
            ErrorReporter.writeString(out, 15, request.attributionTag)
            // Closes the object begun at start; it must come after the last field.
            ErrorReporter.endHeader(out, start)
        }

    }
}

/**
 * GetServiceRequest keeps its fields package-private under obfuscated names; these read them in
 * the order of its field constructor.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> GetServiceRequest.field(name: String): T =
    GetServiceRequest::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this) as T
/**
 * Each getter looks up and reads its named field by reflection on every access, so a missing name
 * throws NoSuchFieldException, and a field of another type fails with ClassCastException where the
 * value is used.
 */
private val GetServiceRequest.version: Int get() = field("zzc")
private val GetServiceRequest.serviceId: Int get() = field("zzd")
private val GetServiceRequest.clientVersion: Int get() = field("zze")
private val GetServiceRequest.callingPackage: String? get() = field("zzf")
private val GetServiceRequest.accountBinder: IBinder? get() = field("zzg")
private val GetServiceRequest.scopes: Array<Scope>? get() = field("zzh")
private val GetServiceRequest.extras: Bundle? get() = field("zzi")
private val GetServiceRequest.account: Account? get() = field("zzj")
private val GetServiceRequest.defaultFeatures: Array<Feature>? get() = field("zzk")
private val GetServiceRequest.apiFeatures: Array<Feature>? get() = field("zzl")
private val GetServiceRequest.connectionInfoSupported: Boolean get() = field("zzm")
private val GetServiceRequest.requestId: Int get() = field("zzn")
private val GetServiceRequest.telemetryRequested: Boolean get() = field("zzo")
private val GetServiceRequest.attributionTag: String? get() = field("zzp")
