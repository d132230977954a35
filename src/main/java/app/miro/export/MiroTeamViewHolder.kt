package app.miro.export

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.quaranix.postit.R
import com.quaranix.postit.databinding.ItemMiroTeamBinding
import okhttp3.HttpUrl

class MiroTeamViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        private val imageLoader: b6.e_2,
        private val lifecycle: Lifecycle,
        private val viewState: a8.r_2?
) : TeamViewHolderBase(inflater.inflate(R.layout.item_miro_team, parent, false)) {

  /**
   * The binding wraps the view passed to the base class, so both refer to the same inflated item.
   */
  private val binding = ItemMiroTeamBinding.bind(itemView)
  private var pictureUrl: HttpUrl? = null

  init {
    // Clipping to the outline makes the team picture follow the icon's background shape.
    binding.icon.clipToOutline = true
  }
}
