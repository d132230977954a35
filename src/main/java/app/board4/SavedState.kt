/*
 * Parcelable view-state snapshot holding the parent's saved state, the selected group, whether the
 * group menu is shown, the selected layout mode and a map of per-group name states. It behaves as
 * a value type with field-wise equals and toString. writeToParcel fixes the order in which the
 * CREATOR must read the fields back.
 */
package app.board4

import android.os.Parcel
import android.os.Parcelable
import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import app.notes2.DbUtils
import app.parcel3.ParcelCreator

class SavedState(
    baseState: Parcelable?,
    selectedGroupUuid: ParcelableUuid2?,
    isGroupMenuShown: Boolean,
    selectedLayoutType: BoardGridMode?,
    groupNameStates: LinkedHashMap<ParcelableUuid2, GroupNameState>
) : Parcelable {

    val superState = baseState
    val selectedGroupUuid = selectedGroupUuid
    val isGroupMenuShown = isGroupMenuShown
    val selectedLayoutType = selectedLayoutType
    val groupNameStates = groupNameStates

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SavedState> = ParcelCreator(21) as Parcelable.Creator<SavedState>
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SavedState) return false
        if (!(superState == other.superState)) return false
        if (!(selectedGroupUuid == other.selectedGroupUuid)) return false
        if (!(isGroupMenuShown == other.isGroupMenuShown)) return false
        if (!(selectedLayoutType == other.selectedLayoutType)) return false
        return if (!(groupNameStates == other.groupNameStates)) false else true
    }

    override fun hashCode(): Int {
        var result = superState?.hashCode() ?: 0
        result = 31 * result + (selectedGroupUuid?.uuid?.hashCode() ?: 0)
        // The fields are mixed in different ways: the boolean goes through
        // DbUtils.combineHashFlag, the layout type is added before multiplying by 31, and the
        // map's hash is added last with no multiplier.
        result = DbUtils.combineHashFlag(31 * result, 31, isGroupMenuShown)
        result = (result + (selectedLayoutType?.hashCode() ?: 0)) * 31
        return groupNameStates.hashCode() + result
    }

    override fun toString(): String {
        return "SavedState(superState=$superState, selectedGroupUuid=$selectedGroupUuid, isGroupMenuShown=$isGroupMenuShown, selectedLayoutType=$selectedLayoutType, groupNameStates=$groupNameStates)"
    }

    /**
     * The order is superState, group id, menu flag, layout type, then the map. The reading side
     * must consume the fields in exactly this order, or every later value is misread.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(superState, flags)
        dest.writeParcelable(selectedGroupUuid, flags)
        dest.writeInt(if (isGroupMenuShown) 1 else 0)
        val target = selectedLayoutType
        // A lone 0 marker means no layout type. A 1 is followed by the enum constant's name, which
        // can be turned back into the constant with valueOf.
        if (target == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(target.name)
        }
        // The count comes first so the reader knows how many key and value pairs follow;
        // LinkedHashMap writes them in insertion order.
        dest.writeInt(groupNameStates.size)
        for (entry in groupNameStates.entries) {
            dest.writeParcelable(entry.key, flags)
            dest.writeParcelable(entry.value, flags)
        }

    }

}
