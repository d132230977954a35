/*
 * Binds CaptureItem rows: the title comes from the note count, then the optional location, a
 * relative date, a transition name from the uuid and the corner outlines. After that, one
 * coroutine per holder loads the picture. The holder's recycled flag and job, reset in
 * CaptureViewHolder.onRecycled, stop a late load from painting into a reused row.
 */
package app.captures

import android.content.Context
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemCaptureBinding
import app.sync.ImageProcessor
import app.sync.ImageRepository
import app.util2.formatRelativeDate
import com.melsanor.apputils.recyclerview.DiffItemAdapter
import com.quaranix.postit.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CaptureListAdapter(
    context: Context,
    private val scope: CoroutineScope,
    private val imageRepository: ImageProcessor,
) : DiffItemAdapter(context) {

    override fun createNewViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemCaptureBinding.inflate(inflater, parent, false)
        return CaptureViewHolder(binding, scope, imageRepository)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as CaptureViewHolder
        val item = getItem(position) as CaptureItem

        val location = item.location
        val corners = item.corners

        with(holder.binding) {
            title.text = when {
                // With no corners the no-notes title is used. Otherwise the count is passed twice,
                // once to pick the plural form and once as the format argument.
                corners.isEmpty() -> holder.itemView.context.resources.getString(R.string.captures_noNotes_title)
                else -> holder.itemView.context.resources.getQuantityString(R.plurals.captures_captureName_title, corners.size, corners.size)
            }
            this.location.apply {
                isVisible = location != null
                text = location
            }
            date.text = item.captureDate.formatRelativeDate(holder.itemView.context)
            holder.itemView.transitionName = item.uuid.toString()

            captureImageView.setCorners(corners)
            holder.recycled = false
            // While a job is set for this holder, a rebind starts no second load, and the first
            // one is kept.
            if (holder.job == null) {
                holder.job = holder.scope.launch {
                    // The processor given to the adapter must be an ImageRepository, or this cast
                    // throws inside the coroutine.
                    val repository = holder.imageRepository as ImageRepository
                    val image = repository.loadUriImage(item.uuid, repository.maxSize.width, repository.maxSize.height)
                    if (holder.recycled) {
                        return@launch
                    }
                    // The picture is loaded no larger than the repository's largest size.
                    holder.binding.captureImageView.setImage(image)
                }
            }
        }
    }
}
