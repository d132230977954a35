package app.miro.export

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import com.quaranix.postit.R
import com.quaranix.postit.databinding.ItemMiroTeamBinding
import okhttp3.HttpUrl

/** A row of the Miro team list: a team, or the footer with the add-team button. */
abstract class TeamListViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView)

class TeamFooterViewHolder(root: LinearLayout) : TeamListViewHolder(root)

class MiroTeamViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        val imageLoader: ImageLoader,
        val lifecycleOwner: LifecycleOwner,
        val onTeamClick: (MiroTeam) -> Unit
) : TeamListViewHolder(inflater.inflate(R.layout.item_miro_team, parent, false)) {

  /**
   * The binding wraps the view passed to the base class, so both refer to the same inflated item.
   */
  val binding = ItemMiroTeamBinding.bind(itemView)

  /** The picture this row shows, so binding the same team again loads nothing. */
  var loadedImageUrl: HttpUrl? = null

  init {
    // Clipping to the outline makes the team picture follow the icon's background shape.
    binding.image.clipToOutline = true
  }
}
