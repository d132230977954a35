/*
 * Shows attributions in a RecyclerView, binding each row into an AttributedViewHolder; while
 * showFooter is true, an extra DEFAULT row comes first and list indexes shift by one.
 */
package app.attribution

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.apputils.recyclerview.BaseRecyclerAdapter
import com.quaranix.postit.R
import java.util.Collections

class AttributionAdapter(
  context: Context,
  attributions: List<Attribution>,
  val urlClickListener: (Attribution) -> Unit
) : BaseRecyclerAdapter(context) {

  /**
   * The list is copied and wrapped read-only, so later changes to the caller's list don't alter
   * the rows.
   */
  val attributions: List<Attribution> = Collections.unmodifiableList(
    attributions.toList()
  )

  override fun createNewViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val item = inflater.inflate(layoutRes, parent, false)
    // The second listener argument is cast to Attribution, and any other value throws
    // ClassCastException.
    return AttributedViewHolder(item) { _, attribution -> urlClickListener(attribution as Attribution) }
  }

  /**
   * The layout id doubles as the one view type.
   */
  override fun getItemViewType(position: Int) = layoutRes

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val vh = holder as AttributedViewHolder
    val offset = if (showFooter) 1 else 0
    // With three attributions, the count is four: position 0 gives DEFAULT and position 2 gives
    // attributions[1].
    val attribution = if (showFooter && position == 0) Attribution.DEFAULT else attributions[position - offset]
    vh.attribution = attribution
    vh.titleView.text = attribution.name
    // A null url throws here, so every shown attribution needs one.
    vh.urlView.text = attribution.url!!.toString()
    vh.licenseView.text = "${attribution.copyright}\n\n${attribution.license.text}"
  }

  override fun getItemCount() = attributions.size + if (showFooter) 1 else 0

  val showFooter = true

  val layoutRes = R.layout.bon_attribution
}
