package notebinding

import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import app.binding.ActivityLayoutBinding

/** The OCR section of the note debug screen: one row per field of the note's last OCR run. */
class DebugOcrBinding(
    private val rootView: LinearLayout,
    @JvmField val client: ActivityLayoutBinding,
    @JvmField val confidence: ActivityLayoutBinding,
    @JvmField val language: ActivityLayoutBinding,
    @JvmField val ocrRunsCnt: ActivityLayoutBinding,
    @JvmField val requestUuid: ActivityLayoutBinding,
    @JvmField val text: ActivityLayoutBinding,
    @JvmField val timestamp: ActivityLayoutBinding,
    @JvmField val upToDate: ActivityLayoutBinding,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
