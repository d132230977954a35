/*
 * Rebuilds objects from Android Parcels. Each ParcelCreators instance holds one type code, and
 * that code selects the class that createFromParcel builds and the array type that newArray
 * returns. Codes 0 through 8 read the safe-parcel layout: an object header gives the end position,
 * a loop dispatches each field by its id until that end is reached, and a local default stands in
 * for any field that never appears. Codes 9 through 28, and any other value, read plain sequential
 * parcels, where values must be read in exactly the order they were written because nothing marks
 * where a field starts or ends. The companion writers produce the safe-parcel layout that codes 2
 * and 7 read back, using the same field ids and byte widths.
 */
package app.measurement

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.analytics.CaptureAnalyticsData
import app.content.ErrorReporter
import app.content.ParcelableUuid2
import app.geo.FolderId
import app.geo.ItemId
import app.geo.SyncId
import app.navigation.BoardCreated
import app.navigation.BoardCreated2
import app.navigation.BoardTarget
import app.navigation.BlankState4
import app.navigation.Capture
import app.navigation.CaptureDestination
import app.navigation.CaptureTransitionData
import app.navigation.Closed
import app.navigation.Dismissed2
import app.navigation.ExistingBoardAction
import app.navigation.CaptureArguments
import app.navigation.GroupCreated
import app.navigation.GroupCreated2
import app.navigation.HomeDestination
import app.navigation.Import
import app.navigation.NotesAdded
import app.navigation.Opened
import app.navigation.ShowBoard
import app.navigation.ShowInbox
import app.navigation.StartDestination
import sensor.SensorBatch
import sensor.SensorReading
import app.util5.ListCopy
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader

/**
 * One class can serve as the creator for many unrelated types because it implements
 * Parcelable.Creator<Any?>. The suppression covers the casts of the CaptureTransitionData map and
 * of the SyncId sets, which cannot be checked at runtime.
 */
@Suppress("UNCHECKED_CAST")
class ParcelCreators(@JvmField val type: Int) : Parcelable.Creator<Any?> {
    /**
     * Every branch of the outer when returns. `type` is fixed at construction, so a given instance
     * always decodes the same layout. Any value that is not listed, negatives included, falls
     * through to the GroupCreated branch at the end.
     */
    override fun createFromParcel(parcel: Parcel): Any? {
        // The field id of a safe-parcel header is stored in its low 16 bits.
        when (type) {
            0 -> {
                // validateObjectHeader reads the object header and returns the absolute position
                // where this object ends. The loop below stops once dataPosition reaches that
                // position.
                val end = SafeParcelReader.validateObjectHeader(parcel)
                var argBundle: Bundle? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    // Each field starts with an int header. The low 16 bits are the field id, and
                    // the `SafeParcelReader` readers take the size from the header. Unknown ids are
                    // skipped rather than rejected, so a writer that adds fields can still be read
                    // here.
                    when (header and 0xFFFF) {
                        // Type 0 takes its bundle only from field id 1, while type 1 below uses id
                        // 2. The two layouts are therefore not interchangeable: a bundle stored
                        // under the other id is skipped, and the holder wraps null.
                        1 -> argBundle = SafeParcelReader.createBundle(parcel, header)
                        else -> SafeParcelReader.skipUnknownField(parcel, header)
                    }
                }
                // The loop exits as soon as the position is at or past `end`. This call then fails
                // if the last field read went beyond the object's declared end.
                SafeParcelReader.ensureAtEnd(parcel, end)
                // A parcel without field 1 still yields a BundleParcelable, which wraps null.
                return BundleParcelable(argBundle)
            }

            1 -> {
                // This is the same single-bundle pattern as type 0, but the bundle is keyed to
                // field id 2.
                val end = SafeParcelReader.validateObjectHeader(parcel)
                var receiver: Bundle? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header and 0xFFFF) {
                        2 -> receiver = SafeParcelReader.createBundle(parcel, header)
                        else -> SafeParcelReader.skipUnknownField(parcel, header)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                // If field 2 is absent, the result is an ExtrasHolder that wraps null.
                return ExtrasHolder(receiver)
            }

            2 -> {
                val end = SafeParcelReader.validateObjectHeader(parcel)
                // When an id is missing, timestamp keeps 0 and the three reference fields keep
                // null.
                var timestamp = 0L
                var id: String? = null
                var extras: ExtrasHolder? = null
                var tag: String? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header and 0xFFFF) {
                        2 -> id = SafeParcelReader.createString(parcel, header)
                        // Field 3 is a nested safe-parcel object decoded by ExtrasHolder.CREATOR.
                        // Its own header bounds it inside this object, and a null result passes
                        // through the nullable cast.
                        3 -> extras =
                            SafeParcelReader.createParcelable(parcel, header, ExtrasHolder.CREATOR) as ExtrasHolder?
                        4 -> tag = SafeParcelReader.createString(parcel, header)
                        5 -> timestamp = SafeParcelReader.readLong(parcel, header)
                        else -> SafeParcelReader.skipUnknownField(parcel, header)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                // writeEvent below emits ids 2 to 5 with the same meanings. A round trip through
                // that writer and this branch therefore restores id, extras, tag and timestamp.
                return MeasurementEvent(id, extras, tag, timestamp)
            }

            3 -> {
                val end = SafeParcelReader.validateObjectHeader(parcel)
                // As their readers show, `timestamp` holds a String and `int` holds a Long. The
                // constructor takes them in the order counter, timestamp, int, which is field id
                // order 3, 1, 2 rather than ascending.
                var counter = 0
                var int = 0L
                var timestamp: String? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header and 0xFFFF) {
                        1 -> timestamp = SafeParcelReader.createString(parcel, header)
                        2 -> int = SafeParcelReader.readLong(parcel, header)
                        3 -> counter = SafeParcelReader.readInt(parcel, header)
                        else -> SafeParcelReader.skipUnknownField(parcel, header)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                return CounterState(counter, timestamp, int)
            }

            4 -> {
                val end = SafeParcelReader.validateObjectHeader(parcel)
                // createdAt, updatedAt and status default to 0, and bytes, body, bundle and tag
                // default to null, whenever their ids are absent.
                var bytes: ByteArray? = null
                var body: String? = null
                var bundle: Bundle? = null
                var tag: String? = null
                var createdAt = 0L
                var updatedAt = 0L
                var status = 0
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header and 0xFFFF) {
                        1 -> createdAt = SafeParcelReader.readLong(parcel, header)
                        2 -> {
                            // The byte array field is read by hand. The size taken from the header
                            // is the field's full length. After createByteArray, the position is
                            // set to the field start plus that size, so the next header is read
                            // from the field's end. Example: a field of size 12 leaves the
                            // position at its start plus 12.
                            val len = SafeParcelReader.readSize(parcel, header)
                            val position = parcel.dataPosition()
                            // A zero size marks a null array, and nothing more is read from the
                            // field.
                            if (len == 0) {
                                bytes = null
                            } else {
                                bytes = parcel.createByteArray()
                                parcel.setDataPosition(position + len)
                            }
                        }

                        // Fields 3, 4 and 7 use the library readers, which take their sizes from
                        // the header.
                        3 -> body = SafeParcelReader.createString(parcel, header)
                        4 -> bundle = SafeParcelReader.createBundle(parcel, header)
                        5 -> status = SafeParcelReader.readInt(parcel, header)
                        6 -> updatedAt = SafeParcelReader.readLong(parcel, header)
                        7 -> tag = SafeParcelReader.createString(parcel, header)
                        else -> SafeParcelReader.skipUnknownField(parcel, header)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                // The arguments are passed in ascending field id order, 1 through 7.
                return PayloadMessage(createdAt, bytes, body, bundle, status, updatedAt, tag)
            }

            5 -> {
                val end = SafeParcelReader.validateObjectHeader(parcel)
                // An absent field 1 leaves the holder wrapping null.
                var list: ArrayList<Int>? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header and 0xFFFF) {
                        1 -> {
                            // Inside the field, the int list is stored as a count followed by that
                            // many ints. Example: a size of 16 with a count of 3 reads three ints,
                            // then resets to start plus 16, which is where they end.
                            val len = SafeParcelReader.readSize(parcel, header)
                            val position = parcel.dataPosition()
                            // A zero size gives null, while a non-zero size with a count of 0
                            // gives an empty list. Null and empty therefore stay distinct.
                            if (len == 0) {
                                list = null
                            } else {
                                val values = ArrayList<Int>()
                                list = values
                                val count = parcel.readInt()
                                for (i in 0 until count) {
                                    values.add(parcel.readInt())
                                }
                                parcel.setDataPosition(position + len)
                            }
                        }

                        else -> SafeParcelReader.skipUnknownField(parcel, header)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                return IntListHolder(list)
            }

            6 -> {
                val end = SafeParcelReader.validateObjectHeader(parcel)
                var list: ArrayList<PayloadMessage>? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header and 0xFFFF) {
                        // Each element is decoded through PayloadMessage.CREATOR. An absent field
                        // 1 leaves `list` null.
                        1 -> list = SafeParcelReader.createTypedList(parcel, header, PayloadMessage.CREATOR)
                        else -> SafeParcelReader.skipUnknownField(parcel, header)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                return ListHolder(list)
            }

            7 -> {
                val end = SafeParcelReader.validateObjectHeader(parcel)
                var name: String? = null
                var count: Long? = null
                var floatValue: Float? = null
                var label: String? = null
                var note: String? = null
                var score: Double? = null
                // time and kind default to 0. name, count, floatValue, label, note and score
                // default to null, and writeRecordEntry relies on these defaults when it omits a
                // null count, floatValue or score.
                var time = 0L
                var kind = 0
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header and 0xFFFF) {
                        1 -> kind = SafeParcelReader.readInt(parcel, header)
                        2 -> name = SafeParcelReader.createString(parcel, header)
                        3 -> time = SafeParcelReader.readLong(parcel, header)
                        4 -> {
                            // For optional primitives, a size of 0 stands for null. Any other size
                            // must pass `enforceExactSize` against the type width (8 for long and double,
                            // 4 for float and int) before the raw value is read. A mismatched size
                            // fails instead of misreading the next field.
                            val readSize = SafeParcelReader.readSize(parcel, header)
                            if (readSize == 0) {
                                count = null
                            } else {
                                ListCopy.enforceExactSize(parcel, readSize, 8)
                                count = parcel.readLong()
                            }
                        }

                        5 -> {
                            val readSize = SafeParcelReader.readSize(parcel, header)
                            if (readSize == 0) {
                                floatValue = null
                            } else {
                                ListCopy.enforceExactSize(parcel, readSize, 4)
                                floatValue = parcel.readFloat()
                            }
                        }

                        6 -> label = SafeParcelReader.createString(parcel, header)
                        7 -> note = SafeParcelReader.createString(parcel, header)
                        8 -> {
                            val readSize = SafeParcelReader.readSize(parcel, header)
                            if (readSize == 0) {
                                score = null
                            } else {
                                ListCopy.enforceExactSize(parcel, readSize, 8)
                                score = parcel.readDouble()
                            }
                        }

                        else -> SafeParcelReader.skipUnknownField(parcel, header)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                // Example round trip: writeRecordEntry with count = 7 and score = null writes
                // field 4 with size 8 and writes no field 8. Here, count becomes 7 and score keeps
                // its null default.
                return RecordEntry(kind, name, time, count, floatValue, label, note, score)
            }

            8 -> {
                // This is the widest layout in the class, with one local per field id, each named
                // after its id. Ids 1, 13, 17, 19, 20, 24 and 33 have no branch and are skipped if
                // present.
                val end = SafeParcelReader.validateObjectHeader(parcel)
                var flag10 = false
                var int15 = 0
                var flag18 = false
                var flag28 = false
                var int32 = 0
                var int38 = 0
                var long6 = 0L
                var long7 = 0L
                var long14 = 0L
                var long22 = 0L
                var long29 = 0L
                var long34 = 0L
                var long37 = 0L
                // string25, string26, string31 and string36 start as "" rather than null. An
                // absent field among these therefore arrives differently from an absent string2 or
                // string27.
                var string25: String? = ""
                var string26: String? = ""
                var string31: String? = ""
                var string36: String? = ""
                var string2: String? = null
                var string3: String? = null
                var string4: String? = null
                var string5: String? = null
                var string8: String? = null
                var string12: String? = null
                var flag21: Boolean? = null
                var list23: ArrayList<String>? = null
                var string27: String? = null
                var string35: String? = null
                // These non-zero defaults apply whenever the field is missing: int30 starts at
                // 100, flag9 and flag16 at true, and long11 at -2147483648, which is Int.MIN_VALUE
                // widened to Long.
                var int30 = 100
                var flag9 = true
                var flag16 = true
                var long11 = -2147483648L
                // Ids arrive in whatever order the writer chose. A repeated id simply overwrites
                // the earlier value, so the last occurrence wins.
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when (header and 0xFFFF) {
                        2 -> string2 = SafeParcelReader.createString(parcel, header)
                        3 -> string3 = SafeParcelReader.createString(parcel, header)
                        4 -> string4 = SafeParcelReader.createString(parcel, header)
                        5 -> string5 = SafeParcelReader.createString(parcel, header)
                        6 -> long6 = SafeParcelReader.readLong(parcel, header)
                        7 -> long7 = SafeParcelReader.readLong(parcel, header)
                        8 -> string8 = SafeParcelReader.createString(parcel, header)
                        9 -> flag9 = SafeParcelReader.readBoolean(parcel, header)
                        10 -> flag10 = SafeParcelReader.readBoolean(parcel, header)
                        11 -> long11 = SafeParcelReader.readLong(parcel, header)
                        12 -> string12 = SafeParcelReader.createString(parcel, header)
                        14 -> long14 = SafeParcelReader.readLong(parcel, header)
                        15 -> int15 = SafeParcelReader.readInt(parcel, header)
                        16 -> flag16 = SafeParcelReader.readBoolean(parcel, header)
                        18 -> flag18 = SafeParcelReader.readBoolean(parcel, header)
                        21 -> {
                            // This optional boolean is stored as a 4-byte int. A size of 0 gives
                            // null. Otherwise, any non-zero int reads as true, so a stored 2
                            // becomes true just as 1 does.
                            val readSize = SafeParcelReader.readSize(parcel, header)
                            if (readSize == 0) {
                                flag21 = null
                            } else {
                                ListCopy.enforceExactSize(parcel, readSize, 4)
                                flag21 = parcel.readInt() != 0
                            }
                        }

                        22 -> long22 = SafeParcelReader.readLong(parcel, header)
                        23 -> {
                            // The string list uses the same start-plus-size repositioning as the
                            // byte array in type 4, so the next header is read from the field's
                            // end.
                            val len = SafeParcelReader.readSize(parcel, header)
                            val position = parcel.dataPosition()
                            if (len == 0) {
                                list23 = null
                            } else {
                                list23 = parcel.createStringArrayList()
                                parcel.setDataPosition(position + len)
                            }
                        }

                        25 -> string25 = SafeParcelReader.createString(parcel, header)
                        26 -> string26 = SafeParcelReader.createString(parcel, header)
                        27 -> string27 = SafeParcelReader.createString(parcel, header)
                        28 -> flag28 = SafeParcelReader.readBoolean(parcel, header)
                        29 -> long29 = SafeParcelReader.readLong(parcel, header)
                        30 -> int30 = SafeParcelReader.readInt(parcel, header)
                        31 -> string31 = SafeParcelReader.createString(parcel, header)
                        32 -> int32 = SafeParcelReader.readInt(parcel, header)
                        34 -> long34 = SafeParcelReader.readLong(parcel, header)
                        35 -> string35 = SafeParcelReader.createString(parcel, header)
                        36 -> string36 = SafeParcelReader.createString(parcel, header)
                        37 -> long37 = SafeParcelReader.readLong(parcel, header)
                        38 -> int38 = SafeParcelReader.readInt(parcel, header)
                        else -> SafeParcelReader.skipUnknownField(parcel, header)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                // The arguments are passed in ascending field id order. Keep this order in step
                // with ConfigEntry's constructor: many arguments share a type, so a swap would
                // still compile but would put values in the wrong fields.
                return ConfigEntry(
                    string2,
                    string3,
                    string4,
                    string5,
                    long6,
                    long7,
                    string8,
                    flag9,
                    flag10,
                    long11,
                    string12,
                    long14,
                    int15,
                    flag16,
                    flag18,
                    flag21,
                    long22,
                    list23,
                    string25,
                    string26,
                    string27,
                    flag28,
                    long29,
                    int30,
                    string31,
                    int32,
                    long34,
                    string35,
                    string36,
                    long37,
                    int38
                )
            }

            // From here on, the layout is a plain sequential parcel with no headers or sizes, so
            // each read must match the writer's order exactly. SensorReading first receives the
            // parcel in its constructor. Then value, accuracy, the float list, bias and the first
            // element of a boolean array are read, in that order.
            9 -> return SensorReading(parcel).apply {
                this.value = parcel.readFloat()
                this.accuracy = parcel.readFloat()
                // readList fills the new list in place, using Float's class loader for its
                // elements.
                this.ready = arrayListOf<Float>()
                    .also { parcel.readList(it, java.lang.Float::class.java.getClassLoader()) }
                this.bias = parcel.readFloat()
                // `!!` and `[0]` throw if the boolean array is null or empty. Only the first
                // element is kept.
                this.enabled = parcel.createBooleanArray()!![0]
            }

            // SensorBatch's constructor does all of its own reading.
            10 -> return SensorBatch(parcel)
            // Kotlin evaluates arguments left to right, so the ItemId is read before the string.
            // The argument order is therefore the parcel order.
            11 -> return ExistingBoardAction(
                parcel.readParcelable<ItemId>(ExistingBoardAction::class.java.getClassLoader()),
                parcel.readString()
            )

            12 -> return ShowBoard(
                parcel.readParcelable<ItemId>(ShowBoard::class.java.getClassLoader()),
                parcel.readParcelable<FolderId>(ShowBoard::class.java.getClassLoader()),
                if (parcel.readInt() == 0) null else CaptureTransitionData.CREATOR.createFromParcel(
                    parcel
                ) as CaptureTransitionData
            )

            13 -> return ShowInbox(
                parcel.readParcelable<ItemId>(ShowInbox::class.java.getClassLoader())
            )

            // The layout is a FolderId, then a map written as a count and that many
            // string-parcelable pairs, then a Rect.
            14 -> return CaptureTransitionData(
                parcel.readParcelable<FolderId>(CaptureTransitionData::class.java.getClassLoader()),
                parcel.readInt()
                    .let {
                        // LinkedHashMap keeps the pairs in read order. A repeated key overwrites
                        // its earlier value, but every pair is still read, so the parcel position
                        // stays aligned with the count.
                        val m = LinkedHashMap<String, Parcelable?>(it)
                        var i = 0
                        while (i != it) {
                            m.put(
                                parcel.readString(),
                                parcel.readParcelable(CaptureTransitionData::class.java.getClassLoader())
                            )
                            i++
                        }
                        m as LinkedHashMap<String, Parcelable>
                    },
                parcel.readParcelable<Rect>(CaptureTransitionData::class.java.getClassLoader())
            )

            // The boolean is stored as an int, where non-zero means true. BoardTarget.valueOf
            // receives the last string read, and `!!` throws if that string is null.
            15 -> return CaptureArguments(
                parcel.readString(),
                parcel.readParcelable<ItemId>(CaptureArguments::class.java.getClassLoader()),
                parcel.readInt() != 0,
                parcel.readParcelable<Intent>(CaptureArguments::class.java.getClassLoader()),
                BoardTarget.valueOf(parcel.readString()!!)
            )

            // The reads go into locals first because the parcel holds FolderId, ItemId, int, while
            // BoardCreated takes int, ItemId, FolderId. Inlining the reads into the call would
            // read them in the wrong order.
            16 -> {
                val folderId = parcel.readParcelable<FolderId>(BoardCreated::class.java.getClassLoader())
                val itemId = parcel.readParcelable<ItemId>(BoardCreated::class.java.getClassLoader())
                return BoardCreated(parcel.readInt(), itemId, folderId)
            }

            // Singleton destinations consume one int and return the same shared object each time.
            // The int's value is read only to move past it.
            17 -> return StartDestination.also { parcel.readInt() }
            // This is the same layout as the default GroupCreated branch: FolderId,
            // ParcelableUuid2, int, then the presence-marked CaptureTransitionData.
            18 -> return GroupCreated2(
                parcel.readParcelable<FolderId>(GroupCreated2::class.java.getClassLoader()),
                parcel.readParcelable<ParcelableUuid2>(GroupCreated2::class.java.getClassLoader()),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else CaptureTransitionData.CREATOR.createFromParcel(
                    parcel
                ) as CaptureTransitionData
            )

            19 -> return CaptureDestination(
                parcel.readParcelable<FolderId>(CaptureDestination::class.java.getClassLoader()),
                parcel.readParcelable<ParcelableUuid2>(CaptureDestination::class.java.getClassLoader()),
                parcel.readInt()
                    .let {
                        // Reads exactly `it` parcelables into an order-keeping set. Duplicates
                        // collapse, so the set can hold fewer elements than the count, even though
                        // all entries are consumed from the parcel.
                        val list = LinkedHashSet<Parcelable?>(it)
                        repeat(it) {
                            list.add(
                                parcel.readParcelable(
                                    CaptureDestination::class.java.getClassLoader()
                                )
                            )
                        }
                        list as Set<SyncId>
                    },
                parcel.readInt() != 0
            )

            // Like type 17, this reads and discards one int.
            20 -> return HomeDestination.also { parcel.readInt() }
            // A ParcelableUuid2 comes first, followed by a count-prefixed set built the same way
            // as in type 19.
            21 -> return NotesAdded(
                parcel.readParcelable<ParcelableUuid2>(NotesAdded::class.java.getClassLoader()),
                parcel.readInt()
                    .let {
                        val list = LinkedHashSet<Parcelable?>(it)
                        repeat(it) {
                            list.add(
                                parcel.readParcelable(
                                    NotesAdded::class.java.getClassLoader()
                                )
                            )
                        }
                        list as Set<SyncId>
                    }
            )

            // Read order is FolderId, CaptureAnalyticsData, string, Rect, ItemId, then the
            // BoardTarget name. `!!` throws on a null name.
            22 -> return Capture(
                parcel.readParcelable<FolderId>(Capture::class.java.getClassLoader()),
                parcel.readParcelable<CaptureAnalyticsData>(Capture::class.java.getClassLoader()),
                parcel.readString(),
                parcel.readParcelable<Rect>(Capture::class.java.getClassLoader()),
                parcel.readParcelable<ItemId>(Capture::class.java.getClassLoader()),
                BoardTarget.valueOf(parcel.readString()!!)
            )

            // Read order is Uri, ItemId, then the BoardTarget name.
            23 -> return Import(
                parcel.readParcelable<Uri>(Import::class.java.getClassLoader()),
                parcel.readParcelable<ItemId>(Import::class.java.getClassLoader()),
                BoardTarget.valueOf(parcel.readString()!!)
            )

            // The locals keep the FolderId, ItemId, int read order explicit. In this case it
            // matches the constructor order.
            24 -> {
                val folderId = parcel.readParcelable<FolderId>(BoardCreated2::class.java.getClassLoader())
                val itemId = parcel.readParcelable<ItemId>(BoardCreated2::class.java.getClassLoader())
                return BoardCreated2(folderId, itemId, parcel.readInt())
            }

            // Each of these four singletons reads and discards one int, like types 17 and 20.
            25 -> return Dismissed2.also { parcel.readInt() }
            26 -> return Opened.also { parcel.readInt() }
            27 -> return Closed.also { parcel.readInt() }
            28 -> return BlankState4.also { parcel.readInt() }
            else -> return GroupCreated(
                parcel.readParcelable<FolderId>(GroupCreated::class.java.getClassLoader()),
                parcel.readParcelable<ParcelableUuid2>(GroupCreated::class.java.getClassLoader()),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else CaptureTransitionData.CREATOR.createFromParcel(
                    parcel
                ) as CaptureTransitionData
            )
        }
    }

    /**
     * Each code maps to the class that createFromParcel builds for it. Any unlisted value also
     * falls back to GroupCreated, so the array type always matches what the same instance decodes.
     */
    override fun newArray(size: Int): Array<out Any?> = when (type) {
        0 -> arrayOfNulls<BundleParcelable>(size)
        1 -> arrayOfNulls<ExtrasHolder>(size)
        2 -> arrayOfNulls<MeasurementEvent>(size)
        3 -> arrayOfNulls<CounterState>(size)
        4 -> arrayOfNulls<PayloadMessage>(size)
        5 -> arrayOfNulls<IntListHolder>(size)
        6 -> arrayOfNulls<ListHolder>(size)
        7 -> arrayOfNulls<RecordEntry>(size)
        8 -> arrayOfNulls<ConfigEntry>(size)
        9 -> arrayOfNulls<SensorReading>(size)
        10 -> arrayOfNulls<SensorBatch>(size)
        11 -> arrayOfNulls<ExistingBoardAction>(size)
        12 -> arrayOfNulls<ShowBoard>(size)
        13 -> arrayOfNulls<ShowInbox>(size)
        14 -> arrayOfNulls<CaptureTransitionData>(size)
        15 -> arrayOfNulls<CaptureArguments>(size)
        16 -> arrayOfNulls<BoardCreated>(size)
        17 -> arrayOfNulls<StartDestination>(size)
        18 -> arrayOfNulls<GroupCreated2>(size)
        19 -> arrayOfNulls<CaptureDestination>(size)
        20 -> arrayOfNulls<HomeDestination>(size)
        21 -> arrayOfNulls<NotesAdded>(size)
        22 -> arrayOfNulls<Capture>(size)
        23 -> arrayOfNulls<Import>(size)
        24 -> arrayOfNulls<BoardCreated2>(size)
        25 -> arrayOfNulls<Dismissed2>(size)
        26 -> arrayOfNulls<Opened>(size)
        27 -> arrayOfNulls<Closed>(size)
        28 -> arrayOfNulls<BlankState4>(size)
        else -> arrayOfNulls<GroupCreated>(size)
    }

    /**
     * These writers produce the safe-parcel layout that createFromParcel reads for types 2 and 7.
     */
    companion object {
        @JvmStatic
        fun writeEvent(
            self: MeasurementEvent,
            dest: Parcel,
            flags: Int
        ) {
            // The `start` returned here is passed to endHeader after the last field, so every
            // field has to be written between the two calls. Both writers pass the same constant.
            val start = ErrorReporter.beginHeader(dest, 20293)
            ErrorReporter.writeString(dest, 2, self.id)
            // flags are forwarded, so the nested ExtrasHolder is written with the caller's flags.
            // Type 2 reads it back as field 3.
            ErrorReporter.writeParcelable(dest, 3, self.extras, flags)
            ErrorReporter.writeString(dest, 4, self.tag)
            val timestamp = self.timestamp
            // Primitive fields get an explicit header with their id and byte width, here 5 and 8.
            // This matches the readLong on field 5 in type 2.
            ErrorReporter.writeHeader(dest, 5, 8)
            dest.writeLong(timestamp)
            ErrorReporter.endHeader(dest, start)
        }

        /**
         * There is no flags parameter because nothing in RecordEntry is written as a nested
         * parcelable.
         */
        @JvmStatic
        fun writeRecordEntry(
            self: RecordEntry,
            dest: Parcel
        ) {
            // Reading `kind` before beginHeader does not affect the output. Only the order of the
            // writes on `dest` matters.
            val kind = self.kind
            val start = ErrorReporter.beginHeader(dest, 20293)
            ErrorReporter.writeHeader(dest, 1, 4)
            dest.writeInt(kind)
            ErrorReporter.writeString(dest, 2, self.name)
            val time = self.time
            ErrorReporter.writeHeader(dest, 3, 8)
            dest.writeLong(time)
            val count = self.count
            // A null count, floatValue or score writes no field at all, and the reader's null
            // defaults restore them. Example: floatValue = 2.5f writes header (5, 4) followed by
            // the float, while floatValue = null writes nothing for id 5.
            if (count != null) {
                ErrorReporter.writeHeader(dest, 4, 8)
                dest.writeLong(count)
            }
            val floatValue = self.floatValue
            if (floatValue != null) {
                ErrorReporter.writeHeader(dest, 5, 4)
                dest.writeFloat(floatValue)
            }
            // label and note use ids 6 and 7, matching the string readers for those ids in type 7.
            ErrorReporter.writeString(dest, 6, self.label)
            ErrorReporter.writeString(dest, 7, self.note)
            val score = self.score
            if (score != null) {
                ErrorReporter.writeHeader(dest, 8, 8)
                dest.writeDouble(score)
            }
            // Closes the object opened with `start`. Type 7's loop uses the resulting end to know
            // when to stop.
            ErrorReporter.endHeader(dest, start)
        }
    }
}
