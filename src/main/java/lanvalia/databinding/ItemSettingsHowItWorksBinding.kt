package lanvalia.databinding

import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** The OCR settings' "how it works" row: its text, which opens the explanation. */
class ItemSettingsHowItWorksBinding(private val rootView: LinearLayout, @JvmField val summary: TextView) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
