/*
 * Shows the Miro teams as selectable rows followed by one footer row whose button calls
 * onAddTeamClick. Each team row's holder gets selectTeam as its callback, so picking a team stores
 * it and rebinds every row to move the highlight. Pictures load through the passed ImageLoader and
 * are tied to lifecycleOwner. Each holder remembers the URL it last loaded, so repeat binds of the
 * same team skip the load.
 */
package app.miro.export

import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import coil.ImageLoader
import coil.request.Disposable
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import coil.util.CoilUtils
import com.melsanor.apputils.recyclerview.BaseRecyclerAdapter
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.NonPoolableImageViewTarget
import com.quaranix.postit.feature.productlisting.ui.ProductListingClickListener

class MiroTeamAdapter(
    context: Context,
    val imageLoader: ImageLoader,
    val lifecycleOwner: LifecycleOwner,
    val onAddTeamClick: () -> Unit,
) : BaseRecyclerAdapter(context) {

    /**
     * Read on every count and bind; reassigning it does not notify the RecyclerView by itself.
     */
    var teams: List<MiroTeam> = emptyList()
    var selectedTeam: MiroTeam? = null

    /**
     * One extra position for the footer: with 3 teams, positions 0 to 2 are teams and 3 is the
     * footer, and getItemViewType throws for any later position.
     */
    override fun getItemCount(): Int = teams.size + 1

    override fun getItemViewType(position: Int): Int = when (position) {
        in teams.indices -> R.layout.item_miro_team
        teams.size -> R.layout.item_miro_team_footer
        else -> throw IllegalArgumentException()
    }

    override fun createNewViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            R.layout.item_miro_team -> {
                MiroTeamViewHolder(inflater, parent, imageLoader, lifecycleOwner, this::selectTeam)
            }
            R.layout.item_miro_team_footer -> {
                val view = inflater.inflate(R.layout.item_miro_team_footer, parent, false)
                // A missing add-team button fails at creation with an exception naming its
                // resource ID.
                val addTeamButton = ViewBindings.findChildViewById<Button>(view, R.id.button_add_team) as Button?
                    ?: throw NullPointerException(
                        "Missing required view with ID: " +
                            view.resources.getResourceName(R.id.button_add_team)
                    )
                val root = view as LinearLayout
                val footerViewHolder = TeamFooterViewHolder(root)
                // Set once at creation, because onBindViewHolder binds nothing for footer rows.
                addTeamButton.setOnClickListener { onAddTeamClick() }
                footerViewHolder
            }
            else -> throw IllegalArgumentException()
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as TeamListViewHolder
        when (viewHolder) {
            is MiroTeamViewHolder -> {
                val team = teams[position]
                val isSelected = team == selectedTeam
                val binding = viewHolder.binding
                val image = binding.image
                val container = binding.container
                binding.name.text = team.name
                binding.description.text = team.userEmail
                container.isSelected = isSelected
                val pictureUrl = team.pictureUrl
                // Only reload the picture when the URL shown in this row changes
                if (viewHolder.loadedImageUrl != pictureUrl) {
                    // With no URL, any request still pending for this recycled image view is
                    // cancelled so it cannot overwrite the default icon set next.
                    if (pictureUrl == null) {
                        // CoilUtils.dispose only stops ViewTarget requests, so the kept handle is used.
                        (image.getTag(R.id.tag_imageLoad) as? Disposable)?.dispose()
                        image.setImageResource(R.drawable.ic_miro_team)
                    } else {
                        val requestImageLoader = viewHolder.imageLoader
                        CoilUtils.dispose(image)
                        // Shows the icon while loading, on error and for null data, crops the
                        // result to a circle and ties the request to the holder's lifecycle owner.
                        val request = ImageRequest.Builder(image.context)
                            .data(pictureUrl)
                            .target(NonPoolableImageViewTarget(image))
                            .placeholder(R.drawable.ic_miro_team)
                            .error(R.drawable.ic_miro_team)
                            .fallback(R.drawable.ic_miro_team)
                            .lifecycle(viewHolder.lifecycleOwner)
                            .transformations(CircleCropTransformation())
                            .build()
                        // The returned Disposable is kept in the view's tag so a later bind with
                        // no URL can cancel it.
                        image.setTag(R.id.tag_imageLoad, requestImageLoader.enqueue(request))
                    }
                    // Recorded after either branch, so rebinding the same team with the same URL,
                    // as happens after selectTeam, skips both the reload and the reset.
                    viewHolder.loadedImageUrl = pictureUrl
                }
                container.setOnClickListener(ProductListingClickListener(viewHolder, 5, team))
            }
        }
    }

    /**
     * Rebinds all rows, so both the old and the new selected row update isSelected.
     */
    private fun selectTeam(team: MiroTeam) {
        selectedTeam = team
        notifyDataSetChanged()
    }

}
