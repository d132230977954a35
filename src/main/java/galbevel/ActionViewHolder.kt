/*
 * View holder for a row with a text label and a clickable view whose click listener is an
 * ActionClickListener built from 4 and this holder.
 */
package galbevel

import app.settings.preference.ActionClickListener
import app.binding.ActivityLayoutBinding

class ActionViewHolder(binding: ActivityLayoutBinding) : BaseViewHolder(binding.root) {
  var serviceInfo: ServiceInfo2? = null
  val label = binding.title as android.widget.TextView
  val actionButton = (binding.caption as android.view.View).apply {
    setOnClickListener(ActionClickListener(4, this@ActionViewHolder))
  }

}
