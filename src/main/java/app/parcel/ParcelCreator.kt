/*
 * Rebuilds many unrelated parcelable types from a Parcel. The kind passed to the constructor picks
 * one branch in createFromParcel and one in newArray, so the two switches must stay matched number
 * for number. App types are read positionally, one field after another in a fixed order. Play
 * services types are read in the SafeParcel layout: an object header that gives an end position,
 * then tagged fields read in a loop until that end, with unknown ids skipped by size. Those
 * objects are then built by safeParcelable through a non-public constructor chosen by argument
 * count, and one class is reached only by its name string.
 */
package app.parcel

import android.app.PendingIntent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.os.WorkSource
import app.analytics.CaptureAnalyticsData
import app.capture.detail.CaptureDetailsState
import app.capture.detail.CaptureSelection
import app.capture.detail.Existing
import app.capture.detail.NoSelection
import app.capture.detail.Suggested
import app.capture4.ExistingRef
import app.capture4.CaptureState
import app.capture4.ResultWithDuration as DetectionResult
import app.capture4.EmptyState
import app.capture4.ParcelableBase as CaptureProgress
import app.capture4.SuggestedState
import app.content.ParcelableUuid2
import app.content.LatLng
import app.geo.FolderId
import app.geo.ItemId
import app.geo.SyncId
import app.integration.auth.Success as AuthSuccess
import app.measurement.MeasurementEvent
import app.measurement.RecordEntry as LabelInfo
import app.measurement.RecordInfo
import app.note.BoardModel
import app.support.IntValue
import com.google.android.gms.common.Feature
import com.google.android.gms.common.internal.ClientIdentity
import com.google.android.gms.internal.location.zzeg
import com.google.android.gms.internal.location.zzl
import com.google.android.gms.location.LastLocationRequest
import com.google.android.gms.location.zzal
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import app.support.Payload
import app.support2.Window2
import app.trello.export2.BoardInformation
import app.trello.export2.Arguments as ExportArguments
import app.ui3.FlaggedValue
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.firebase.perf.metrics.Trace
import com.quaranix.postit.capture.NoteDetectionResult
import com.quaranix.postit.capture.SuggestedNote
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.UUID
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Parcelable creator shared by several parcelable types; [kind] selects which type is created.
 */
class ParcelCreator(val kind: Int): Parcelable.Creator<Any> {

    /**
     * Each branch consumes bytes from the parcel's current position, so it must read exactly what
     * was written for its type and in the same order; one value too few or too many shifts every
     * later read. Every kind outside 0 to 28, negative values included, falls to the else branch
     * and is read as RecordInfo.
     */
    override fun createFromParcel(parcel: Parcel): Any = when (kind) {
        // The Trace constructor does its own reading from the parcel; the false argument is passed
        // through unchanged.
        0 -> Trace(parcel,false)

        // Each nullable field here is preceded by an int flag. A flag of 0 means null and nothing
        // more is read for that field; any other flag means the value follows, so flag 1 then int
        // 90 gives orientation 90. Enum names go through valueOf, which throws
        // IllegalArgumentException for a name the enum lacks, and readString()!! throws when the
        // string is null.
        1 ->
            app.analytics.CaptureAnalyticsData(
                source = app.analytics.CaptureMode.valueOf(parcel.readString()!!),
                shutterMode = if (parcel.readInt() == 0) null else app.analytics.PhotoInfo.valueOf(parcel.readString()!!),
                isTorchOn = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                orientation = if (parcel.readInt() == 0) null else parcel.readInt(),
                iso = if (parcel.readInt() == 0) null else parcel.readInt(),
                renamed = parcel.readInt() != 0,
                averageNoteSize = parcel.readFloat(),
                groupCount = parcel.readInt(),
                noteCount = parcel.readInt(),
                manualAssistDetectCount = parcel.readInt(),
                manualAssistAddCount = parcel.readInt(),
                manualAssistEditCount = parcel.readInt(),
                sizeClasses = parcel.readInt().let { size ->
                    java.util.LinkedHashMap<app.geo.SizeClass, Int>(size).apply {
                        // The map arrives as a count followed by that many name-and-int pairs. A
                        // count of 0 gives an empty map, and a name that repeats keeps the last
                        // int read for it.
                        repeat(size) { put(app.geo.SizeClass.valueOf(parcel.readString()!!), parcel.readInt()) }
                    }
                },
            )

        // The three values are read into locals first, which fixes the parcel order: captureState,
        // then the set, then selection.
        2 -> {
            // A null written here comes back as null and is handed to CaptureDetailsState
            // unchanged.
            val captureState = parcel.readParcelable<ParcelableUuid2>(CaptureDetailsState::class.java.classLoader)
            val budget = parcel.readInt().let { size ->
                LinkedHashSet<Parcelable>(size).apply {
                    // Null entries are dropped instead of added, and an entry equal to one already
                    // present collapses into it, so the set can end up smaller than the count
                    // read. Insertion order is kept.
                    repeat(size) { parcel.readParcelable<Parcelable>(CaptureDetailsState::class.java.classLoader)?.let { add(it) } }
                }
            }
            val selection = parcel.readParcelable<CaptureSelection>(CaptureDetailsState::class.java.classLoader)
            CaptureDetailsState(
                captureState,
                budget,
                selection,
            )
        }

        // The !! makes a null SyncId fail with NullPointerException instead of building an
        // Existing without one.
        3 -> Existing(uuid = parcel.readParcelable<SyncId>(Existing::class.java.classLoader)!!)

        4 -> {
            // One int is consumed and discarded so the parcel position moves past it. NoSelection
            // is an object, so the same instance is returned on every call.
            parcel.readInt()
            NoSelection
        }

        5 -> {
            // The note is read as nullable and then forced non-null, so a null entry throws
            // NullPointerException.
            val note = parcel.readParcelable<SuggestedNote>(Suggested::class.java.classLoader)
            Suggested(note!!)
        }

        // The string, the list and the PendingIntent are read in that order. The string and the
        // PendingIntent must be non-null or the !! below throws.
        6 -> {
            var code = parcel.readString()
            var tickId = parcel.readInt().let { size ->
                ArrayList<BoardInformation>(size).apply {
                    // Each BoardInformation is read in place by its own CREATOR with no marker per
                    // item, so the count read before the list must equal the number of items that
                    // follow.
                    repeat(size) { add(BoardInformation.CREATOR.createFromParcel(parcel)) }
                }
            }
            var languageTag = parcel.readParcelable<PendingIntent>(ExportArguments::class.java.classLoader)
            ExportArguments(
                code!!,
                tickId,
                languageTag!!,
            )
        }

        // A null Uri throws NullPointerException through the !!.
        7 -> AuthSuccess(uri = parcel.readParcelable<Uri>(AuthSuccess::class.java.classLoader)!!)

        8 -> {
            // validateObjectHeader reads the object's header and returns the absolute parcel
            // position where the object ends; the loop below reads fields until it reaches that
            // position.
            val end = SafeParcelReader.validateObjectHeader(parcel)
            // These locals hold the values that stand when a field id never appears; for example,
            // a parcel without field 14 leaves maxUpdateAgeMillis at Long.MAX_VALUE.
            var maxUpdateAgeMillis = Long.MAX_VALUE
            var locationRequest: LocationRequest? = null
            var clients: ArrayList<ClientIdentity>? = null
            var includeLocationSettings = false
            var waitForAccurateLocation = false
            var isBatteryNotLowWhenHibernationHinted = false
            var considerLastLocation = false
            // Fields may arrive in any order and each one is matched on its id, so a later
            // duplicate of an id overwrites the earlier value.
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> locationRequest = SafeParcelReader.createParcelable(parcel, header, LocationRequest.CREATOR)
                    '\u0005' -> clients = SafeParcelReader.createTypedList(parcel, header, ClientIdentity.CREATOR)
                    '\u0008' -> includeLocationSettings = SafeParcelReader.readBoolean(parcel, header)
                    '\u0009' -> waitForAccurateLocation = SafeParcelReader.readBoolean(parcel, header)
                    '\u000b' -> isBatteryNotLowWhenHibernationHinted = SafeParcelReader.readBoolean(parcel, header)
                    '\u000c' -> considerLastLocation = SafeParcelReader.readBoolean(parcel, header)
                    // The string field is read to advance the parcel; its value is not used.
                    '\u000d' -> SafeParcelReader.createString(parcel, header)
                    '\u000e' -> maxUpdateAgeMillis = SafeParcelReader.readLong(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            // ensureAtEnd throws when the position is not exactly at end, which happens when a
            // field's declared size carried reading past the object.
            SafeParcelReader.ensureAtEnd(parcel, end)
            // The eight arguments, including null in the slot of the discarded field 13 string,
            // are matched to a zzeg constructor by count alone. Their order here must therefore
            // follow that constructor's parameter order, and the single() lookup throws if zero or
            // several constructors take eight parameters.
            safeParcelable<zzeg>(
                zzeg::class.java,
                locationRequest,
                clients,
                includeLocationSettings,
                waitForAccurateLocation,
                isBatteryNotLowWhenHibernationHinted,
                considerLastLocation,
                null,
                maxUpdateAgeMillis
            )
        }

        // This branch follows the same loop shape as kind 8 and builds an instance of
        // ClientInfoClass. When a field is absent, status stays 0 and the other fields stay null.
        9 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var toolName: String? = null
            var applicationId: String? = null
            var toolProductCode: String? = null
            var apiOperationCounts: ArrayList<Feature>? = null
            var nextSize: Parcelable? = null
            var status = 0
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                // Field 7 nests another ClientInfoClass object, read through ClientInfoCreator, so
                // this structure can contain itself.
                when (header.toChar()) {
                    '\u0001' -> status = SafeParcelReader.readInt(parcel, header)
                    '\u0003' -> toolName = SafeParcelReader.createString(parcel, header)
                    '\u0004' -> applicationId = SafeParcelReader.createString(parcel, header)
                    '\u0006' -> toolProductCode = SafeParcelReader.createString(parcel, header)
                    '\u0007' -> nextSize = SafeParcelReader.createParcelable(parcel, header, ClientInfoCreator)
                    '\u0008' -> apiOperationCounts = SafeParcelReader.createTypedList(parcel, header, Feature.CREATOR)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            // The generic type is only Parcelable because ClientInfoClass is held as a Class
            // object. The six arguments select its six-parameter constructor.
            safeParcelable<Parcelable>(
                ClientInfoClass,
                status,
                toolName,
                applicationId,
                toolProductCode,
                apiOperationCounts,
                nextSize,
            )
        }

        // Only field 1 is kept and every other id is skipped by its size. If field 1 never
        // appears, zzl receives a null Status.
        10 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var status: Status? = null
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                if (header.toChar() != '\u0001') {
                    SafeParcelReader.skipUnknownField(parcel, header)
                    continue
                }
                status = SafeParcelReader.createParcelable(parcel, header, Status.CREATOR)
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            zzl(status)
        }

        // A null uuid string throws NullPointerException at the !!.
        11 -> ExistingRef(
            uuid = parcel.readString()!!,
        )

        12 -> {
            // As with NoSelection, one int is read and dropped before the shared EmptyState object
            // is returned.
            parcel.readInt()
            EmptyState
        }

        13 -> {
            // A null note throws NullPointerException when forced non-null.
            val note = parcel.readParcelable<SuggestedNote>(SuggestedState::class.java.classLoader)
            SuggestedState(note!!)
        }

        // Named arguments are evaluated in the order they are written, so this sequence is the
        // parcel read order. resultWithDuration uses a presence int: 0 gives null, and anything
        // else means a DetectionResult is read in place by its CREATOR. Only analyticsData is
        // required; a null there throws IllegalArgumentException, while the other parcelables may
        // be null. hasLocation is read on its own and is not derived from whether location is
        // null.
        14 -> CaptureState(
            importedCaptureUuid = parcel.readParcelable<FolderId>(CaptureState::class.java.classLoader),
            resultWithDuration = if (parcel.readInt() != 0)
                DetectionResult.CREATOR.createFromParcel(parcel)
            else null,
            pendingBoardUuid = parcel.readParcelable<ItemId>(CaptureState::class.java.classLoader),
            pendingGroupUuid = parcel.readParcelable<ParcelableUuid2>(CaptureState::class.java.classLoader),
            pendingName = parcel.readString(),
            pendingNote = parcel.readParcelable<CaptureProgress>(CaptureState::class.java.classLoader),
            hasLocation = parcel.readInt() != 0,
            location = parcel.readParcelable<LatLng>(CaptureState::class.java.classLoader),
            analyticsData = parcel.readParcelable<CaptureAnalyticsData>(CaptureState::class.java.classLoader)
                ?: throw IllegalArgumentException("Got unexpected null AnalyticsData"),
        )

        // The duration arrives as a double count of milliseconds, so 12.5 becomes a Duration of
        // 12.5 ms. A null NoteDetectionResult throws at the !!.
        15 -> DetectionResult(
            noteDetectionResult = parcel.readParcelable<NoteDetectionResult>(DetectionResult::class.java.classLoader)!!,
            detectionDuration = parcel.readDouble().toDuration(DurationUnit.MILLISECONDS),
        )

        16 -> app.support.BitmapCacheKey(
            id = parcel.readString(),
            options = parcel.readInt().let { size ->
                LinkedHashMap<String?, String?>(size).apply {
                    // Keys and values are read as one pair per entry, and either may be null. A
                    // repeated key replaces the earlier value, so the map can hold fewer entries
                    // than the count.
                    repeat(size) { put(parcel.readString(), parcel.readString()) }
                }
            },
        )

        // Payload reads its own fields from the parcel in its constructor.
        17 -> Payload(parcel)

        // typefaceId must be non-null or the !! throws.
        18 -> app.identity.TypefaceArguments(
            typefaceId = parcel.readString()!!,
        )

        // The UUID constructor takes the most significant bits first and the arguments are
        // evaluated left to right, so the first long read becomes the high half and the second the
        // low half.
        19 -> app.note.BoardModel(
            uuid = UUID(parcel.readLong(), parcel.readLong()),
        )

        // The constructor reads its part of the parcel first. Only then is one more byte read, and
        // any non-zero byte sets timestamp to true, so these two reads must stay in this order.
        20 -> FlaggedValue(parcel).also {
            it.timestamp = parcel.readByte() != 0.toByte()
        }

        // maxAgeMillis Long.MAX_VALUE, granularity 0, bypass false and impersonation null stand
        // when their fields are absent. Field 4 and any id above 5 are skipped by size.
        21 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var maxAgeMillis = Long.MAX_VALUE
            var impersonation: Parcelable? = null
            var granularity = 0
            var bypass = false
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> maxAgeMillis = SafeParcelReader.readLong(parcel, header)
                    '\u0002' -> granularity = SafeParcelReader.readInt(parcel, header)
                    '\u0003' -> bypass = SafeParcelReader.readBoolean(parcel, header)
                    '\u0005' -> impersonation = SafeParcelReader.createParcelable(parcel, header, ClientInfoCreator)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            // The four values are passed positionally to LastLocationRequest's four-parameter
            // constructor, so this order must match its parameters.
            safeParcelable<LastLocationRequest>(LastLocationRequest::class.java, maxAgeMillis, granularity, bypass, impersonation)
        }

        // The starting values stand when a field is absent, and statuses stays null without field
        // 5. The sixth constructor argument is the constant false, whatever field 6 held.
        22 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var locationStatus = 1000
            var cellStatus = 1
            var wifiStatus = 1
            var elapsedRealtime = 0L
            var statuses: Array<zzal>? = null
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> cellStatus = SafeParcelReader.readInt(parcel, header)
                    '\u0002' -> wifiStatus = SafeParcelReader.readInt(parcel, header)
                    '\u0003' -> elapsedRealtime = SafeParcelReader.readLong(parcel, header)
                    '\u0004' -> locationStatus = SafeParcelReader.readInt(parcel, header)
                    '\u0005' -> statuses = SafeParcelReader.createTypedArray(parcel, header, zzal.CREATOR)
                    // The boolean field is read to advance the parcel; its value is not used.
                    '\u0006' -> SafeParcelReader.readBoolean(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            // The six arguments select LocationAvailability's six-parameter constructor, and their
            // order, not the field ids, decides which parameter each value fills.
            safeParcelable<LocationAvailability>(LocationAvailability::class.java, locationStatus, cellStatus, wifiStatus, elapsedRealtime, statuses, false)
        }

        // Each local starts at the value used when its field is absent. A parcel carrying only
        // field 1 gives that priority along with intervalMillis 3600000, minUpdateIntervalMillis
        // 600000, maxUpdateAgeMillis -1 and an empty WorkSource. Ids 4 and 14 have no branch and
        // are skipped by their size.
        23 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            // A fresh empty WorkSource is the default, so when field 16 is absent the constructor
            // still receives a WorkSource rather than null.
            var workSource = WorkSource()
            var minUpdateDistance = 0.0f
            var maxUpdates = Int.MAX_VALUE
            var priority = 102
            var durationMillis = Long.MAX_VALUE
            var expirationMillis = Long.MAX_VALUE
            var minUpdateIntervalMillis = 600000L
            var maxUpdateDelayMillis = 0L
            var impersonation: Parcelable? = null
            var waitForAccurateLocation = false
            var granularity = 0
            var throttleBehavior = 0
            var bypass = false
            var intervalMillis = 3600000L
            var maxUpdateAgeMillis = -1L
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> priority = SafeParcelReader.readInt(parcel, header)
                    '\u0002' -> intervalMillis = SafeParcelReader.readLong(parcel, header)
                    '\u0003' -> minUpdateIntervalMillis = SafeParcelReader.readLong(parcel, header)
                    '\u0005' -> durationMillis = SafeParcelReader.readLong(parcel, header)
                    '\u0006' -> maxUpdates = SafeParcelReader.readInt(parcel, header)
                    '\u0007' -> {
                        // The field's declared size is checked first; a size other than 4 fails
                        // instead of consuming the wrong number of bytes.
                        minUpdateDistance = SafeParcelReader.readFloat(parcel, header)
                    }
                    '\u0008' -> maxUpdateDelayMillis = SafeParcelReader.readLong(parcel, header)
                    '\u0009' -> waitForAccurateLocation = SafeParcelReader.readBoolean(parcel, header)
                    '\u000a' -> expirationMillis = SafeParcelReader.readLong(parcel, header)
                    '\u000b' -> maxUpdateAgeMillis = SafeParcelReader.readLong(parcel, header)
                    '\u000c' -> granularity = SafeParcelReader.readInt(parcel, header)
                    '\u000d' -> throttleBehavior = SafeParcelReader.readInt(parcel, header)
                    '\u000f' -> bypass = SafeParcelReader.readBoolean(parcel, header)
                    '\u0010' -> workSource = SafeParcelReader.createParcelable(parcel, header, WorkSource.CREATOR)
                    '\u0011' -> impersonation = SafeParcelReader.createParcelable(parcel, header, ClientInfoCreator)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            // The fifteen arguments are matched to a constructor by count. Their order here, not
            // the field ids, decides which parameter each value fills; durationMillis, for
            // example, comes from field 5 but sits fifth while expirationMillis from field 10 sits
            // sixth.
            safeParcelable<LocationRequest>(LocationRequest::class.java,
                priority,
                intervalMillis,
                minUpdateIntervalMillis,
                maxUpdateDelayMillis,
                durationMillis,
                expirationMillis,
                maxUpdates,
                minUpdateDistance,
                waitForAccurateLocation,
                maxUpdateAgeMillis,
                granularity,
                throttleBehavior,
                bypass,
                workSource,
                impersonation,
            )
        }

        // The list starts empty, so LocationResult.create gets a non-null list even when field 1
        // is absent. Every other id is skipped by its size.
        24 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var result: List<android.location.Location> = java.util.Collections.emptyList()
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                if (header.toChar() != '\u0001') {
                    SafeParcelReader.skipUnknownField(parcel, header)
                    continue
                }
                result = SafeParcelReader.createTypedList(parcel, header, android.location.Location.CREATOR)
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            LocationResult.create(result)
        }

        // The defaults 1, 1, -1 and -1 stand for absent fields. The four values go in field order
        // to zzal's four-parameter constructor.
        25 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var startMillis = 1
            var endMillis = 1
            var delayMillis = -1L
            var timeoutMillis = -1L
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> startMillis = SafeParcelReader.readInt(parcel, header)
                    '\u0002' -> endMillis = SafeParcelReader.readInt(parcel, header)
                    '\u0003' -> delayMillis = SafeParcelReader.readLong(parcel, header)
                    '\u0004' -> timeoutMillis = SafeParcelReader.readLong(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            safeParcelable<zzal>(zzal::class.java,
                startMillis,
                endMillis,
                delayMillis,
                timeoutMillis,
            )
        }

        // As with FlaggedValue, the constructor reads first, and the trailing int is then assigned
        // to value.
        26 -> IntValue(parcel).also {
            it.value = parcel.readInt()
        }

        // rectLeft is read before rectTop because named arguments evaluate in the order they are
        // written.
        27 -> Window2(rectLeft = parcel.readLong(), rectTop = parcel.readLong())

        // Field 1 fills fastestIntervalMillis, field 2 reportMillis and field 3
        // smallestDisplacementMeters, and each stays 0 when absent. Timing takes named arguments,
        // so its parameter order does not affect which field lands where.
        28 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var fastestIntervalMillis = 0L
            var smallestDisplacementMeters = 0L
            var reportMillis = 0
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> fastestIntervalMillis = SafeParcelReader.readLong(parcel, header)
                    '\u0002' -> reportMillis = SafeParcelReader.readInt(parcel, header)
                    '\u0003' -> smallestDisplacementMeters = SafeParcelReader.readLong(parcel, header)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            app.measurement.Timing(
                reportMillis = reportMillis,
                fastestIntervalMillis = fastestIntervalMillis,
                smallestDisplacementMeters = smallestDisplacementMeters,
            )
        }

        else -> {
            // Eleven fields are read here. Field 1 and any id above 12 have no branch and are
            // skipped by size; absent numbers stay 0, absent objects stay null, and active stays
            // false.
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var createdAt = 0L
            var timeoutMillis = 0L
            var lifetimeMillis = 0L
            var key: String? = null
            var origin: String? = null
            var label: LabelInfo? = null
            var triggerName: String? = null
            var timeoutEvent: MeasurementEvent? = null
            var triggerEvent: MeasurementEvent? = null
            var expiryEvent: MeasurementEvent? = null
            var active = false
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0002' -> key = SafeParcelReader.createString(parcel, header)
                    '\u0003' -> origin = SafeParcelReader.createString(parcel, header)
                    '\u0004' -> label = SafeParcelReader.createParcelable(parcel, header, LabelInfo.CREATOR)
                    '\u0005' -> createdAt = SafeParcelReader.readLong(parcel, header)
                    '\u0006' -> active = SafeParcelReader.readBoolean(parcel, header)
                    '\u0007' -> triggerName = SafeParcelReader.createString(parcel, header)
                    '\u0008' -> timeoutEvent = SafeParcelReader.createParcelable(parcel, header, MeasurementEvent.CREATOR)
                    '\u0009' -> timeoutMillis = SafeParcelReader.readLong(parcel, header)
                    '\u000a' -> triggerEvent = SafeParcelReader.createParcelable(parcel, header, MeasurementEvent.CREATOR)
                    '\u000b' -> lifetimeMillis = SafeParcelReader.readLong(parcel, header)
                    '\u000c' -> expiryEvent = SafeParcelReader.createParcelable(parcel, header, MeasurementEvent.CREATOR)
                    else -> SafeParcelReader.skipUnknownField(parcel, header)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            // RecordInfo receives its arguments positionally. This order follows field ids 2
            // through 12 and must match its constructor's parameters.
            RecordInfo(
                key,
                origin,
                label,
                createdAt,
                active,
                triggerName,
                timeoutEvent,
                timeoutMillis,
                triggerEvent,
                lifetimeMillis,
                expiryEvent,
            )
        }
    }

    /**
     * Each array's runtime element type follows the same kind numbering as createFromParcel. The
     * cast to Array<Any?> succeeds because JVM arrays are covariant, but storing an object of a
     * different type in the result throws ArrayStoreException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<Any?> = when (kind) {
        0 -> arrayOfNulls<Trace>(size)
        1 -> arrayOfNulls<CaptureAnalyticsData>(size)
        2 -> arrayOfNulls<CaptureDetailsState>(size)
        3 -> arrayOfNulls<Existing>(size)
        4 -> arrayOfNulls<NoSelection>(size)
        5 -> arrayOfNulls<Suggested>(size)
        6 -> arrayOfNulls<ExportArguments>(size)
        7 -> arrayOfNulls<AuthSuccess>(size)
        8 -> arrayOfNulls<zzeg>(size)
        // ClientInfoClass is only known as a Class object, so java.lang.reflect.Array.newInstance
        // builds the typed array from it.
        9 -> java.lang.reflect.Array.newInstance(ClientInfoClass, size)
        10 -> arrayOfNulls<zzl>(size)
        11 -> arrayOfNulls<ExistingRef>(size)
        12 -> arrayOfNulls<EmptyState>(size)
        13 -> arrayOfNulls<SuggestedState>(size)
        14 -> arrayOfNulls<CaptureState>(size)
        15 -> arrayOfNulls<DetectionResult>(size)
        16 -> arrayOfNulls<app.support.BitmapCacheKey>(size)
        17 -> arrayOfNulls<Payload>(size)
        18 -> arrayOfNulls<app.identity.TypefaceArguments>(size)
        19 -> arrayOfNulls<BoardModel>(size)
        20 -> arrayOfNulls<FlaggedValue>(size)
        21 -> arrayOfNulls<LastLocationRequest>(size)
        22 -> arrayOfNulls<LocationAvailability>(size)
        23 -> arrayOfNulls<LocationRequest>(size)
        24 -> arrayOfNulls<LocationResult>(size)
        25 -> arrayOfNulls<zzal>(size)
        26 -> arrayOfNulls<IntValue>(size)
        27 -> arrayOfNulls<Window2>(size)
        28 -> arrayOfNulls<app.measurement.Timing>(size)
        else -> arrayOfNulls<RecordInfo>(size)
    } as Array<Any?>

}

/**
 * Play services' safe-parcel classes keep their field constructors package-private; this builds
 * one through the constructor that takes exactly these fields.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> safeParcelable(type: Class<*>, vararg fields: Any?): T =
    type.declaredConstructors.single { it.parameterCount == fields.size }
        .apply { isAccessible = true }.newInstance(*fields) as T

/**
 * Play services' client identity (com.google.android.gms.internal.location.zze): its Kotlin
 * metadata names another class, so Kotlin code reaches it by name.
 */
private val ClientInfoClass: Class<*> = Class.forName("com.google.android.gms.internal.location.zze")

/**
 * CREATOR is read through reflection as a static field, hence get(null), and getField throws
 * NoSuchFieldException if it is missing. The unchecked cast lets createParcelable in kinds 9, 21
 * and 23 return ClientInfoClass instances typed as Parcelable.
 */
@Suppress("UNCHECKED_CAST")
private val ClientInfoCreator = ClientInfoClass.getField("CREATOR").get(null) as Parcelable.Creator<Parcelable>
