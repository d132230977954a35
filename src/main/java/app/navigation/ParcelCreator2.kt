/*
 * A single Parcelable.Creator shared by many navigation and result classes. Each class's CREATOR
 * builds one with a fixed type number, and both createFromParcel and newArray switch on that
 * number. Each branch must read fields in the order the matching writeToParcel wrote them, so
 * changing one class's write order means changing its branch here too. Any number outside 0 to 28
 * falls through to the last branch and is read as NoteClassifier.
 */
package app.navigation

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import app.geo.ItemId
import app.geo.SyncId

// One creator shared by several parcelables; [type] selects which class is read or allocated.
public class ParcelCreator2(@JvmField public val type: Int) : Parcelable.Creator<Any> {
    override fun createFromParcel(source: Parcel): Any {
        return when (type) {
            // The !! after readParcelable throws if a null was written where a required field is
            // expected; the same holds in every branch below.
            0 -> BoardArguments(source.readParcelable(BoardArguments::class.java.classLoader)!!)
            // Enum types 1, 2, 4, 14 and 17 are read by constant name; valueOf throws
            // IllegalArgumentException for a name that is no longer a constant.
            1 -> ResultKind.valueOf(source.readString()!!)
            2 -> BoardRepository.valueOf(source.readString()!!)
            3 -> {
                // A set is stored as a count followed by that many parcelables. The LinkedHashSet
                // keeps the written order, and any duplicate elements collapse into one.
                val count = source.readInt()
                BoardsArguments(LinkedHashSet<ItemId>(count).apply {
                    repeat(count) {
                        add(source.readParcelable(BoardsArguments::class.java.classLoader)!!)
                    }
                })
            }
            4 -> EmptyResult.valueOf(source.readString()!!)
            5 -> PickBoardKey(source.readString()!!)
            6 -> PickNoteKey(source.readString()!!)
            // Singleton types 7, 9 and 10 read one int and discard it, which moves the parcel
            // position past that int, and then return the shared instance rather than a new
            // object.
            7 -> Dismissed.apply { source.readInt() }
            8 -> RecordMapper(source.readParcelable(RecordMapper::class.java.classLoader)!!)
            9 -> EntityMapper.apply { source.readInt() }
            10 -> Skipped.apply { source.readInt() }
            11 -> UpdateParams(source.readParcelable(UpdateParams::class.java.classLoader)!!)
            12 -> Authenticated3(source.readString()!!)
            13 -> {
                OcrArguments(
                    source.readParcelable(OcrArguments::class.java.classLoader)!!,
                    source.readInt() != 0,
                    source.readString(),
                )
            }
            14 -> ExportResult.valueOf(source.readString()!!)
            15 -> Authenticated(source.readString()!!)
            // Mirrors OcrArguments2.writeToParcel. The auth code uses readString without !!, so a
            // written null comes back as null.
            16 -> {
                OcrArguments2(
                    source.readParcelable(OcrArguments2::class.java.classLoader)!!,
                    source.readInt() != 0,
                    source.readString(),
                )
            }
            17 -> ExportStatus.valueOf(source.readString()!!)
            18 -> {
                // Reads the presence flag that ScreenshotArguments writes. A 0 gives null;
                // otherwise Screenshot.CREATOR reads the screenshot's fields inline from the same
                // parcel.
                ScreenshotArguments(
                    source.readParcelable(ScreenshotArguments::class.java.classLoader)!!,
                    if (source.readInt() == 0) null else Screenshot.CREATOR.createFromParcel(source),
                )
            }
            19 -> {
                // The compress format comes back by its enum name through
                // Bitmap.CompressFormat.valueOf.
                Screenshot(
                    source.readString()!!,
                    Bitmap.CompressFormat.valueOf(source.readString()!!),
                )
            }
            20 -> {
                // The two ids are read into locals first because the parcel holds them before the
                // string, but the constructor takes the string first. Kotlin evaluates arguments
                // left to right, so passing the reads inline would read the fields in the wrong
                // order.
                val itemId = source.readParcelable<ItemId>(PickNoteDestination::class.java.classLoader)!!
                val syncId = source.readParcelable<SyncId>(PickNoteDestination::class.java.classLoader)!!
                PickNoteDestination(
                    source.readString()!!,
                    itemId,
                    syncId,
                )
            }
            21 -> {
                // The third field is an InitiatedFrom constant read by its name.
                ShowBoardDestination(
                    source.readParcelable(ShowBoardDestination::class.java.classLoader)!!,
                    source.readParcelable(ShowBoardDestination::class.java.classLoader)!!,
                    InitiatedFrom.valueOf(source.readString()!!),
                )
            }
            22 -> {
                AddNoteToBoard(
                    source.readParcelable(AddNoteToBoard::class.java.classLoader)!!,
                    source.readParcelable(AddNoteToBoard::class.java.classLoader)!!,
                )
            }
            23 -> CreateNote(source.readInt() != 0)
            24 -> {
                EditNote(
                    source.readParcelable(EditNote::class.java.classLoader)!!,
                    source.readParcelable(EditNote::class.java.classLoader)!!,
                    source.readInt() != 0,
                )
            }
            25 -> {
                BoardCreated3(
                    source.readParcelable(BoardCreated3::class.java.classLoader)!!,
                    source.readParcelable(BoardCreated3::class.java.classLoader)!!,
                    run {
                        // Uses the same count-then-elements set layout as type 3, placed after the
                        // two leading parcelables.
                        val count = source.readInt()
                        LinkedHashSet<SyncId>(count).apply {
                            repeat(count) {
                                add(source.readParcelable(BoardCreated3::class.java.classLoader)!!)
                            }
                        }
                    },
                )
            }
            26 -> {
                // Reads one parcelable, one flag and then two plain ints. Because both ints have
                // the same type, swapping their read order would swap the values without any
                // error.
                Canceled(
                    source.readParcelable(Canceled::class.java.classLoader)!!,
                    source.readInt() != 0,
                    source.readInt(),
                    source.readInt(),
                )
            }
            27 -> {
                // Reads two parcelables, then a count-prefixed set, then a trailing parcelable;
                // the NoteClassifier branch below reads the same layout.
                GroupAdded(
                    source.readParcelable(GroupAdded::class.java.classLoader)!!,
                    source.readParcelable(GroupAdded::class.java.classLoader)!!,
                    run {
                        val count = source.readInt()
                        LinkedHashSet<SyncId>(count).apply {
                            repeat(count) {
                                add(source.readParcelable(GroupAdded::class.java.classLoader)!!)
                            }
                        }
                    },
                    source.readParcelable(GroupAdded::class.java.classLoader)!!,
                )
            }
            28 -> NoteSaved(source.readParcelable(NoteSaved::class.java.classLoader)!!)
            else -> {
                // Reached for type 29 and for any other unlisted number, including negative ones.
                NoteClassifier(
                    source.readParcelable(NoteClassifier::class.java.classLoader)!!,
                    source.readParcelable(NoteClassifier::class.java.classLoader)!!,
                    run {
                        val count = source.readInt()
                        LinkedHashSet<SyncId>(count).apply {
                            repeat(count) {
                                add(source.readParcelable(NoteClassifier::class.java.classLoader)!!)
                            }
                        }
                    },
                    source.readParcelable(NoteClassifier::class.java.classLoader)!!,
                )
            }
        }
    }

    override fun newArray(size: Int): Array<Any?> {
        // Allocates a typed array of nulls for each type number, for example BoardArguments[3] for
        // type 0 with size 3. The JVM array keeps its element class, and the final cast only
        // widens the static type so one method can serve every class.
        return when (type) {
                0 -> arrayOfNulls<BoardArguments>(size)
                1 -> arrayOfNulls<ResultKind>(size)
                2 -> arrayOfNulls<BoardRepository>(size)
                3 -> arrayOfNulls<BoardsArguments>(size)
                4 -> arrayOfNulls<EmptyResult>(size)
                5 -> arrayOfNulls<PickBoardKey>(size)
                6 -> arrayOfNulls<PickNoteKey>(size)
                7 -> arrayOfNulls<Dismissed>(size)
                8 -> arrayOfNulls<RecordMapper>(size)
                9 -> arrayOfNulls<EntityMapper>(size)
                10 -> arrayOfNulls<Skipped>(size)
                11 -> arrayOfNulls<UpdateParams>(size)
                12 -> arrayOfNulls<Authenticated3>(size)
                13 -> arrayOfNulls<OcrArguments>(size)
                14 -> arrayOfNulls<ExportResult>(size)
                15 -> arrayOfNulls<Authenticated>(size)
                16 -> arrayOfNulls<OcrArguments2>(size)
                17 -> arrayOfNulls<ExportStatus>(size)
                18 -> arrayOfNulls<ScreenshotArguments>(size)
                19 -> arrayOfNulls<Screenshot>(size)
                20 -> arrayOfNulls<PickNoteDestination>(size)
                21 -> arrayOfNulls<ShowBoardDestination>(size)
                22 -> arrayOfNulls<AddNoteToBoard>(size)
                23 -> arrayOfNulls<CreateNote>(size)
                24 -> arrayOfNulls<EditNote>(size)
                25 -> arrayOfNulls<BoardCreated3>(size)
                26 -> arrayOfNulls<Canceled>(size)
                27 -> arrayOfNulls<GroupAdded>(size)
                28 -> arrayOfNulls<NoteSaved>(size)
                else -> arrayOfNulls<NoteClassifier>(size)
            } as Array<Any?>
    }
}
