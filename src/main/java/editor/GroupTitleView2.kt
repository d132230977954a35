/*
 * Saves and restores two tool values alongside a view's superclass state through AbsSavedState.
 * writeToParcel writes the superclass state, then selectedTool, then lastDrawTool, and the parcel
 * constructor reads them back in that same order, so the two must change together. selectedTool
 * may be null, but lastDrawTool must not be.
 */
package editor

import android.os.Parcel
import android.os.Parcelable
import android.view.AbsSavedState
import app.noteeditor.AbstractParcelable
import app.noteeditor.SizedParcelable

/** ToolsView's saved state: the selected tool and the last drawing tool. */
class GroupTitleView2 : AbsSavedState {
    val selectedTool: AbstractParcelable?
    val lastDrawTool: SizedParcelable

    /**
     * A null superState is replaced with EMPTY_STATE, because the AbsSavedState constructor
     * rejects null.
     */
    constructor(superState: Parcelable?, selectedTool: AbstractParcelable?, lastDrawTool: SizedParcelable) :
        super(superState ?: EMPTY_STATE) {
        this.selectedTool = selectedTool
        this.lastDrawTool = lastDrawTool
    }

    private constructor(source: Parcel, loader: ClassLoader?) : super(source, loader) {
        selectedTool = source.readParcelable(loader)
        lastDrawTool = source.readParcelable(loader)!!
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(selectedTool, flags)
        dest.writeParcelable(lastDrawTool, flags)
    }

    /**
     * The class-loader variant reads the nested parcelables with the caller's loader. Without one,
     * this class's own loader is used.
     */
    companion object CREATOR : Parcelable.ClassLoaderCreator<GroupTitleView2> {
        override fun createFromParcel(source: Parcel, loader: ClassLoader?) = GroupTitleView2(source, loader)

        override fun createFromParcel(source: Parcel) = GroupTitleView2(source, GroupTitleView2::class.java.classLoader)

        override fun newArray(size: Int) = arrayOfNulls<GroupTitleView2>(size)
    }
}
