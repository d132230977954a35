/*
 * Rebuilds many unrelated Parcelable types from a Parcel, with the integer type code fixed at
 * construction choosing one branch in both createFromParcel and newArray. Branches 0, 5, 17, 18,
 * 19, 27 and 28 read the SafeParcelReader format. That format is an object header giving the end
 * position, then a loop of field headers dispatched by field id, with unknown ids skipped and a
 * final check that reading stopped exactly at that end. The other branches read plain values in a
 * fixed order, so each must match the order its writer used. Codes outside 0 to 28 fall through to
 * reading a FallbackEnum constant name.
 */
package app.parcel2

import android.app.PendingIntent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.board.export.ViewMode
import app.export3.LucidExportFormat
import app.export3.MiroExportFormat
import app.export3.Other as OtherExportFormat
import app.export3.SearchAll
import app.export3.Arguments
import app.export3.Edited
import app.export3.TrelloExportFormat
import app.navigation2.BoardDestination
import app.navigation2.LibraryDestination
import app.navigation2.NoteDetailsDestination
import app.navigation2.NoteEditorDestination
import app.notes.shape.EditorSavedState
import com.google.android.gms.common.internal.zav
import app.velnevik.listener.TimedSamples
import app.note.SyncState
import app.ui.expandable.ExpandableState
import cloudsync.conflict.CancelResolution
import cloudsync.conflict.ConflictArguments
import cloudsync.conflict.EditConflictResolution
import cloudsync.conflict.KeepBothResolution
import cloudsync.conflict.UseLocalResolution
import cloudsync.conflict.UseRemoteResolution
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.quaranix.postit.feature.noteeditor.drawing.TouchPoint
import connection.ActionResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.signin.internal.zak
import app.parcel.safeParcelable
import connection.ReminderSettings
import editpassword.FallbackEnum
import media.MediaItem
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader

// The type selects which Parcelable this creator builds.
class ParcelCreator<T>(val type: Int) : Parcelable.Creator<T> {
    /**
     * Reads one object of the kind chosen by type from the current parcel position and advances
     * that position past it. The whole when result is cast to T without a check, so callers must
     * use a code whose class matches the T they expect.
     */
    override fun createFromParcel(source: Parcel): T {
        @Suppress("UNCHECKED_CAST")
        return when(type) {
            0 -> {
                // validateObjectHeader reads the object header and returns the absolute position
                // where this object's fields end. The loop below reads field headers until the
                // position reaches that value.
                val validateObjectHeader = SafeParcelReader.validateObjectHeader(source)
                var statusCode = 0
                var connectionStatus: ConnectionResult? = null
                var resolution: zav? = null
                while (source.dataPosition() < validateObjectHeader) {
                    // Besides the id, a field header carries the field's size in its high 16 bits;
                    // for example 0x00040003 is field 3 with 4 bytes, and each typed
                    // SafeParcelReader call uses the header to consume exactly that field.
                    val readHeader = source.readInt()
                    // The low 16 bits of a field header hold the field id.
                    when (readHeader and 0xFFFF) {
                        // Fields absent from the parcel keep their defaults, so a missing field 1
                        // leaves statusCode at 0, and missing fields 2 or 3 leave nulls.
                        1 -> statusCode = SafeParcelReader.readInt(source, readHeader)
                        // The nested ConnectionResult is decoded by its own CREATOR inside the
                        // bytes of field 2.
                        2 -> connectionStatus = SafeParcelReader.createParcelable(source, readHeader, ConnectionResult.CREATOR)
                        3 -> resolution = SafeParcelReader.createParcelable(source, readHeader, zav.CREATOR)
                        else -> SafeParcelReader.skipUnknownField(source, readHeader)
                    }
                }
                // ensureAtEnd throws unless the loop stopped exactly at the end position, which
                // catches a field whose declared size did not match what was read.
                SafeParcelReader.ensureAtEnd(source, validateObjectHeader)
                // The collected values go to safeParcelable in the order status code, connection
                // result, then the zav value.
                safeParcelable<zak>(zak::class.java, statusCode, connectionStatus, resolution) as T
            }

            1 -> {
                // Six values are read strictly in this order: a parcelable, an int flag where any
                // non-zero value means true, then four more parcelables, each resolved with the
                // EditorSavedState class loader.
                EditorSavedState(
                    source.readParcelable(EditorSavedState::class.java.classLoader),
                    source.readInt() != 0,
                    source.readParcelable(EditorSavedState::class.java.classLoader),
                    source.readParcelable(EditorSavedState::class.java.classLoader),
                    source.readParcelable(EditorSavedState::class.java.classLoader),
                    source.readParcelable(EditorSavedState::class.java.classLoader)
                ) as T
            }

            2 -> {
                // A point at zero coordinates and zero time is built only to be filled in place by
                // readFromParcel, so the read order for this type lives in TouchPoint.
                val o = TouchPoint(0.0f, 0.0f, 0L)
                o.readFromParcel(source)
                o as T
            }

            3 -> {
                val o = TimedSamples()
                o.timestamp = source.readLong()
                // The count read here sizes the array, and readFloatArray then reads its own
                // stored length and throws unless it equals this count. A count of 4 therefore
                // needs a stored length of 4 followed by 4 floats, and a negative count makes
                // FloatArray throw.
                o.samples = FloatArray(source.readInt())
                source.readFloatArray(o.samples)
                o as T
            }

            4 -> {
                // The constructor receives the parcel first, and the reads below continue from
                // wherever it leaves the position, so together they must follow the writer's field
                // order.
                val o = MediaItem(source)
                o.title = source.readString()
                o.scale = source.readFloat()
                // Only exactly 1 gives true here; 0, 2 or any other value gives false, unlike the
                // non-zero checks in branches 1 and 15.
                o.isSelected = source.readInt() == 1
                o.caption = source.readString()
                o.width = source.readInt()
                o.height = source.readInt()
                o as T
            }

            5 -> {
                // Same header, field loop and end check as branch 0, here with eleven recognised
                // field ids.
                val validateObjectHeader = SafeParcelReader.validateObjectHeader(source)
                var id: String? = null; var idToken: String? = null; var email: String? = null
                var name: String? = null; var photoUrl: Uri? = null; var serverAuthCode: String?
                serverAuthCode = null; var expirationTimeSecs: Long = 0L; var obfuscatedIdentifier: String?
                obfuscatedIdentifier = null; var grantedScopes: ArrayList<Scope>?; grantedScopes = null
                var givenName: String?; givenName = null; var familyName: String?; familyName = null

                while (source.dataPosition() < validateObjectHeader) {
                    val readHeader = source.readInt()
                    when (readHeader and 0xFFFF) {
                        // Field ids start at 2; an id of 1, like any id above 12, has no branch
                        // and is skipped by skipUnknownField.
                        2 -> id = SafeParcelReader.createString(source, readHeader)
                        3 -> idToken = SafeParcelReader.createString(source, readHeader)
                        4 -> email = SafeParcelReader.createString(source, readHeader)
                        5 -> name = SafeParcelReader.createString(source, readHeader)
                        6 -> photoUrl = SafeParcelReader.createParcelable(source, readHeader, Uri.CREATOR)
                        7 -> serverAuthCode = SafeParcelReader.createString(source, readHeader)
                        // expirationTimeSecs stays 0 when field 8 is absent.
                        8 -> expirationTimeSecs = SafeParcelReader.readLong(source, readHeader)
                        9 -> obfuscatedIdentifier = SafeParcelReader.createString(source, readHeader)
                        // createTypedList decodes each element with the Scope creator; the list
                        // stays null, not empty, when field 10 is absent.
                        10 -> grantedScopes = SafeParcelReader.createTypedList(source, readHeader, Scope.CREATOR)
                        11 -> givenName = SafeParcelReader.createString(source, readHeader)
                        12 -> familyName = SafeParcelReader.createString(source, readHeader)
                        else -> SafeParcelReader.skipUnknownField(source, readHeader)
                    }
                }
                SafeParcelReader.ensureAtEnd(source, validateObjectHeader)
                // The value passed right after the class is the constant 3, not read from the
                // parcel; the rest follow the field ids 2 to 12 in order.
                safeParcelable<GoogleSignInAccount>(GoogleSignInAccount::class.java, 3, id, idToken, email, name, photoUrl, serverAuthCode, expirationTimeSecs, obfuscatedIdentifier, grantedScopes, givenName, familyName) as T
            }

            // Branches 6 to 9 and 11 to 14 each wrap a single parcelable read with that class's
            // own class loader.
            6 -> BoardDestination(source.readParcelable(BoardDestination::class.java.classLoader)) as T
            7 -> LibraryDestination(source.readParcelable(LibraryDestination::class.java.classLoader)) as T
            8 -> NoteDetailsDestination(source.readParcelable(NoteDetailsDestination::class.java.classLoader)) as T
            9 -> NoteEditorDestination(source.readParcelable(NoteEditorDestination::class.java.classLoader)) as T
            // Reads a parcelable, a string, then an enum name; valueOf throws
            // IllegalArgumentException if the name matches no EditConflictResolution constant.
            10 -> ConflictArguments(source.readParcelable(ConflictArguments::class.java.classLoader), source.readString(), EditConflictResolution.valueOf(source.readString())) as T
            11 -> CancelResolution(source.readParcelable(CancelResolution::class.java.classLoader)) as T
            12 -> KeepBothResolution(source.readParcelable(KeepBothResolution::class.java.classLoader)) as T
            13 -> UseLocalResolution(source.readParcelable(UseLocalResolution::class.java.classLoader)) as T
            14 -> UseRemoteResolution(source.readParcelable(UseRemoteResolution::class.java.classLoader)) as T
            // A parcelable followed by an int flag, where any non-zero value is true.
            15 -> ExpandableState(source.readParcelable(ExpandableState::class.java.classLoader), source.readInt() != 0) as T
            // The enum travels as its constant name, so renaming a SyncState constant stops
            // parcels written under the old name from being read.
            16 -> SyncState.valueOf(source.readString()) as T

            17 -> {
                val validateObjectHeader = SafeParcelReader.validateObjectHeader(source)
                // Fields 1 to 4 map in order to version code, status code, the PendingIntent
                // resolution and the message; absent ints stay 0 and absent objects stay null.
                var packageVersionCode = 0; var statusCode = 0; var resolution: PendingIntent?
                resolution = null; var message: String?; message = null
                while (source.dataPosition() < validateObjectHeader) {
                    val readHeader = source.readInt()
                    when (readHeader and 0xFFFF) {
                        1 -> packageVersionCode = SafeParcelReader.readInt(source, readHeader)
                        2 -> statusCode = SafeParcelReader.readInt(source, readHeader)
                        3 -> resolution = SafeParcelReader.createParcelable(source, readHeader, PendingIntent.CREATOR)
                        4 -> message = SafeParcelReader.createString(source, readHeader)
                        else -> SafeParcelReader.skipUnknownField(source, readHeader)
                    }
                }
                SafeParcelReader.ensureAtEnd(source, validateObjectHeader)
                // The values reach safeParcelable in field-id order 1 to 4.
                safeParcelable<ConnectionResult>(ConnectionResult::class.java, packageVersionCode, statusCode, resolution, message) as T
            }

            18 -> {
                val validateObjectHeader = SafeParcelReader.validateObjectHeader(source)
                // When the fields are absent, snoozeUntilMs defaults to -1 and the status code to
                // 0.
                var statusCode = 0; var message: String?; message = null; var snoozeUntilMs: Long = -1L
                while (source.dataPosition() < validateObjectHeader) {
                    val readHeader = source.readInt()
                    when (readHeader and 0xFFFF) {
                        // Field 1 is the message and field 2 the status code, the reverse of their
                        // order in the ActionResult constructor call below.
                        1 -> message = SafeParcelReader.createString(source, readHeader)
                        2 -> statusCode = SafeParcelReader.readInt(source, readHeader)
                        3 -> snoozeUntilMs = SafeParcelReader.readLong(source, readHeader)
                        else -> SafeParcelReader.skipUnknownField(source, readHeader)
                    }
                }
                SafeParcelReader.ensureAtEnd(source, validateObjectHeader)
                ActionResult(statusCode, message, snoozeUntilMs) as T
            }

            19 -> {
                val validateObjectHeader = SafeParcelReader.validateObjectHeader(source)
                var enabled = false; var label: String?; label = null
                var hour = 0; var minute = 0; var snoozeUntilMs: Long = -1L
                while (source.dataPosition() < validateObjectHeader) {
                    val readHeader = source.readInt()
                    when (readHeader and 0xFFFF) {
                        // readBoolean reads the field's int and treats any non-zero value as true.
                        1 -> enabled = SafeParcelReader.readBoolean(source, readHeader)
                        2 -> label = SafeParcelReader.createString(source, readHeader)
                        3 -> hour = SafeParcelReader.readInt(source, readHeader)
                        4 -> minute = SafeParcelReader.readInt(source, readHeader)
                        5 -> snoozeUntilMs = SafeParcelReader.readLong(source, readHeader)
                        else -> SafeParcelReader.skipUnknownField(source, readHeader)
                    }
                }
                SafeParcelReader.ensureAtEnd(source, validateObjectHeader)
                // With no fields present this yields a disabled reminder with a null label, hour
                // and minute 0, and snoozeUntilMs of -1.
                ReminderSettings(enabled, label, hour, minute, snoozeUntilMs) as T
            }

            // The second argument is an optional Int: a presence int comes first, where 0 means
            // null and no value follows; otherwise the next int is the value. For example, the
            // ints 1 and 42 give 42, while a lone 0 gives null.
            20 -> Arguments(
                source.readParcelable(Arguments::class.java.classLoader),
                if (source.readInt() == 0) null else Integer.valueOf(source.readInt()),
                source.readParcelable(Arguments::class.java.classLoader),
                source.readString()
            ) as T

            21 -> {
                // One int is read and discarded so the position moves past it before the singleton
                // is returned; branches 23, 24 and 26 do the same.
                source.readInt();
                SearchAll as T
            }

            // A parcelable followed by a string, in that order.
            22 -> Edited(source.readParcelable(Edited::class.java.classLoader), source.readString()) as T

            23 -> {
                source.readInt();
                LucidExportFormat as T
            }

            24 -> {
                source.readInt();
                MiroExportFormat as T
            }

            // The ViewMode travels as its constant name, and an unknown name makes valueOf throw.
            25 -> OtherExportFormat(ViewMode.valueOf(source.readString())) as T
            26 -> {
                source.readInt();
                TrelloExportFormat as T
            }

            27 -> {
                // Only two fields are recognised: the version code as field 1 and the URI string
                // as field 2.
                val validateObjectHeader = SafeParcelReader.validateObjectHeader(source)
                var versionCode = 0; var uri: String?; uri = null
                while (source.dataPosition() < validateObjectHeader) {
                    val readHeader = source.readInt()
                    when (readHeader and 0xFFFF) {
                        1 -> versionCode = SafeParcelReader.readInt(source, readHeader)
                        2 -> uri = SafeParcelReader.createString(source, readHeader)
                        else -> SafeParcelReader.skipUnknownField(source, readHeader)
                    }
                }
                SafeParcelReader.ensureAtEnd(source, validateObjectHeader)
                // A missing field 1 passes a version code of 0, and a missing field 2 passes a
                // null URI.
                safeParcelable<Scope>(Scope::class.java, versionCode, uri) as T
            }

            28 -> {
                val validateObjectHeader = SafeParcelReader.validateObjectHeader(source)
                var statusCode = 0; var message: String?; message = null
                // Field 4 nests a whole ConnectionResult, which is decoded by its own creator.
                var resolution: PendingIntent?; resolution = null; var connectionStatus: ConnectionResult?
                connectionStatus = null
                // Same loop as branch 17, but here field 2 is the message and field 3 the
                // PendingIntent.
                while (source.dataPosition() < validateObjectHeader) {
                    val readHeader = source.readInt()
                    when (readHeader and 0xFFFF) {
                        1 -> statusCode = SafeParcelReader.readInt(source, readHeader)
                        2 -> message = SafeParcelReader.createString(source, readHeader)
                        3 -> resolution = SafeParcelReader.createParcelable(source, readHeader, PendingIntent.CREATOR)
                        4 -> connectionStatus = SafeParcelReader.createParcelable(source, readHeader, ConnectionResult.CREATOR)
                        else -> SafeParcelReader.skipUnknownField(source, readHeader)
                    }
                }
                SafeParcelReader.ensureAtEnd(source, validateObjectHeader)
                // The values reach safeParcelable in field-id order 1 to 4.
                safeParcelable<Status>(Status::class.java, statusCode, message, resolution, connectionStatus) as T
            }

            else -> FallbackEnum.valueOf(source.readString()) as FallbackEnum
        } as T
    }

    /**
     * Returns an all-null array of the class that the same type code builds in createFromParcel,
     * so a new code must be added to both methods in step. Codes outside 0 to 28 give a
     * FallbackEnum array, and the final cast to Array<T?> is unchecked like the one in
     * createFromParcel.
     */
    override fun newArray(size: Int): Array<T?> {
        return when(type) {
            0 -> arrayOfNulls<zak>(size)
            1 -> arrayOfNulls<EditorSavedState>(size)
            2 -> arrayOfNulls<TouchPoint>(size)
            3 -> arrayOfNulls<TimedSamples>(size)
            4 -> arrayOfNulls<MediaItem>(size)
            5 -> arrayOfNulls<GoogleSignInAccount>(size)
            6 -> arrayOfNulls<BoardDestination>(size)
            7 -> arrayOfNulls<LibraryDestination>(size)
            8 -> arrayOfNulls<NoteDetailsDestination>(size)
            9 -> arrayOfNulls<NoteEditorDestination>(size)
            10 -> arrayOfNulls<ConflictArguments>(size)
            11 -> arrayOfNulls<CancelResolution>(size)
            12 -> arrayOfNulls<KeepBothResolution>(size)
            13 -> arrayOfNulls<UseLocalResolution>(size)
            14 -> arrayOfNulls<UseRemoteResolution>(size)
            15 -> arrayOfNulls<ExpandableState>(size)
            16 -> arrayOfNulls<SyncState>(size)
            17 -> arrayOfNulls<ConnectionResult>(size)
            18 -> arrayOfNulls<ActionResult>(size)
            19 -> arrayOfNulls<ReminderSettings>(size)
            20 -> arrayOfNulls<Arguments>(size)
            21 -> arrayOfNulls<SearchAll>(size)
            22 -> arrayOfNulls<Edited>(size)
            23 -> arrayOfNulls<LucidExportFormat>(size)
            24 -> arrayOfNulls<MiroExportFormat>(size)
            25 -> arrayOfNulls<OtherExportFormat>(size)
            26 -> arrayOfNulls<TrelloExportFormat>(size)
            27 -> arrayOfNulls<Scope>(size)
            28 -> arrayOfNulls<Status>(size)
            else -> arrayOfNulls<FallbackEnum>(size)
        } as Array<T?>
    }
}
