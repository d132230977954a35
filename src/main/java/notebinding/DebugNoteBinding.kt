package notebinding

import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import app.binding.ActivityLayoutBinding

/** The note section of the note debug screen: its group, image size, uuid and user-provided text rows. */
class DebugNoteBinding(
    private val rootView: LinearLayout,
    @JvmField val group: ActivityLayoutBinding,
    @JvmField val imageSize: ActivityLayoutBinding,
    @JvmField val noteUuid: ActivityLayoutBinding,
    @JvmField val userProvidedText: ActivityLayoutBinding,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
