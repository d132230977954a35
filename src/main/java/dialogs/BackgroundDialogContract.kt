package dialogs

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory
import app.ui2.ActionResult
import app.ui2.DialogResultCode
import app.ui2.ImageTextConfig
import app.ui2.ListItem2
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.AlertDialogFragment
import com.quaranix.postit.feature.widget.common.WidgetBackground

/**
 * The widget's background choice, asked once its content is picked: an alert dialog listing the
 * backgrounds (a tap chooses) that carries the picked widget config through. Its result is the
 * chosen background with the config, or null when the dialog was cancelled.
 */
class BackgroundDialogContract(private val context: Context) : FragmentFactory<Parcelable, Pair<WidgetBackground, Parcelable>?> {

    override fun createFragment(input: Parcelable): Fragment = AlertDialogFragment.createFragment(ImageTextConfig().apply {
        setStartTextRes(R.string.widgetConfig_background_title)
        items = listOf(
            ListItem2(context.getText(R.string.widgetConfig_solidBackground_label), WidgetBackground.SOLID.name),
            ListItem2(context.getText(R.string.widgetConfig_transparentBackground_label), WidgetBackground.TRANSPARENT.name),
        )
        setBottomTextRes(R.string.general_cancel_action)
        extraParcelable = input
    })

    override fun parseResult(bundle: Bundle): Pair<WidgetBackground, Parcelable>? {
        val result = AlertDialogFragment.parseResult(bundle) ?: return null
        if (result.action != DialogResultCode.POSITIVE) return null
        return WidgetBackground.valueOf(checkNotNull(result.selectedKey)) to checkNotNull(result.data)
    }
}
