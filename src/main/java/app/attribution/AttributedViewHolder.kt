/*
 * Holds one attribution row's title, URL and license views, and routes clicks on the URL view
 * through a BoundClickListener bound to this holder to the given two-argument listener.
 */
package app.attribution

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.apputils.recyclerview.BoundClickListener
import com.quaranix.postit.R

class AttributedViewHolder(itemView: View, urlClickListener: Function2<Any?, Any?, Any?>) : RecyclerView.ViewHolder(itemView) {

  val titleView: TextView = itemView.findViewById(R.id.title)
  val urlView: TextView = itemView.findViewById(R.id.url)
  val licenseView: TextView = itemView.findViewById(R.id.license)
  /**
   * The adapter sets this on every bind, so it stays null until the first bind.
   */
  var attribution: Attribution? = null

  init {
    urlView.setOnClickListener(
      BoundClickListener(
        this,
        urlClickListener,
        1
      )
    )
  }
}
