package app.settings.preference

import android.view.View

/**
 * One listener class serving many screens; kind selects the branch and target must be the type
 * that branch casts to, otherwise a ClassCastException is thrown on click.
 */
internal class ActionClickListener(
    val kind: Int,
    val target: Any,
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Kinds 2 and up (other screens' buttons) wait in ActionClickListenerRest, still out of the build.
        when (kind) {
            0 -> (target as (View) -> Unit).invoke(view)
            1 -> (target as SwitchListItem).switchView.toggle()
        }
    }
}
