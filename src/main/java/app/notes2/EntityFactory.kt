/*
 * Builds one of two row objects from fourteen positional values, with kind choosing the type: 0
 * gives a SelectNoteLayoutsForGroup, and any other value gives a Placemark.
 */
package app.notes2

import app.content.ParcelableUuid2
import app.geo.FolderId
import app.geo.NoteId
import app.geo.SizeClass
import app.geo.SyncId
import java.io.Serializable

class EntityFactory(val kind: Int) : an.f_2
{
	override fun a(arg1: Any?, arg2: Any?, arg3: Any?, arg4: Any?, arg5: Any?, arg6: Any?, arg7: Any?, arg8: Any?, arg9: Any?, arg10: Any?, arg11: Any?, arg12: Any?, arg13: Any?, arg14: Serializable?): Any? {
		// Each argument is cast in place to its constructor parameter, so callers must pass values
		// in exactly this order. A wrong type throws at the cast, and a null passes only where the
		// cast is to a nullable type.
		return when(kind) {
			0 -> SelectNoteLayoutsForGroup(
					uuid = arg1 as SyncId,
					contentImageUuid = arg2 as NoteId,
					text = arg3 as String?,
					drawingImageCount = arg4 as Int,
					centerX = arg5 as Float,
					centerY = arg6 as Float,
					width = arg7 as Float,
					height = arg8 as Float,
					sizeClass = arg9 as SizeClass,
					zOrder = arg10 as Int,
					sortOrder = arg11 as Int,
					rotation = arg12 as Float,
					groupUuid_ = arg13 as ParcelableUuid2,
					backgroundColor = arg14 as Int?)
			else -> Placemark(
					captureUuid = arg1 as FolderId,
					longitude = arg2 as Double,
					latitude = arg3 as Double,
					name = arg4 as String?,
					thoroughfare = arg5 as String?,
					subThoroughfare = arg6 as String?,
					locality = arg7 as String?,
					subLocality = arg8 as String?,
					administrativeArea = arg9 as String?,
					subAdministrativeArea = arg10 as String?,
					postalCode = arg11 as String?,
					isoCountryCode = arg12 as String?,
					country = arg13 as String?,
					formattedAddressLines = arg14 as List<String>?)
		}
	}
}
