package editsbinding

import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import app.binding.ActivityLayoutBinding

/** The edits section of the note debug screen: the note's digital text row. */
class DebugEditsBinding(private val rootView: LinearLayout, @JvmField val text: ActivityLayoutBinding) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
