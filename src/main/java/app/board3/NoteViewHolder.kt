/*
 * Binds one note cell in a list: a click reports the holder's adapter position through
 * onNoteSelected, and loadImage fetches the note's picture at a thumbnail size picked once from a
 * dimension resource. loadImage shows the bitmap only if noteState still equals the item's uuid,
 * and onRecycled cancels and clears boundJob, so a recycled holder keeps no running job for its
 * old note.
 */
package app.board3

import android.content.Context
import android.content.res.Resources
import androidx.constraintlayout.widget.ConstraintLayout
import com.melsanor.apputils.recyclerview.RecyclableViewHolder
import com.quaranix.postit.R
import app.enhance.data.ImageSize
import app.geo.SyncId
import app.sync.ImageRepository
import com.quaranix.postit.common.ui.GrowingSquareImageView
import app.ui.binding.MultiViewBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class NoteViewHolder(
  val scope: CoroutineScope,
  val imageRepository: ImageRepository,
  val binding: MultiViewBinding,
  val onNoteSelected: Function1<@ParameterName(name = "position") Int, Unit>
) : RecyclableViewHolder(
    binding.root
) {
  val thumbnail: ImageSize = run {
    val context: Context = this.itemView.getContext()
    val resources: Resources = context.getResources()
    val size: Int = resources.getDimensionPixelSize(
        R.dimen.noteWidget_picker_noteSize
        )
    // The same pixel size is passed as both width and height, so the thumbnail request is square.
    this.imageRepository.pickSize(size, size)
  }

  var noteState: SyncId? = null

  var boundJob: Job? = null

  init {
    val root = binding.root
    root.setOnClickListener {
      // The position is read when the click happens, so it matches the holder's current binding.
      onNoteSelected.invoke(bindingAdapterPosition)
    }
  }

  /**
   * Shows the note's picture once loaded, unless the holder has been bound to another note
   * meanwhile.
   */
  suspend fun loadImage(item: FavoriteNoteItem) {
    val bitmap = imageRepository.loadBitmap(item.contentImageUuid, thumbnail, false)
    if (noteState == item.uuid) {
      (binding.secondaryView as GrowingSquareImageView).setImageBitmap(bitmap)
    }
  }

  override fun onRecycled() {
    super.onRecycled()
    val it: Job? = this.boundJob
    if (it != null) it.cancel(null)
    this.boundJob = null
  }
}
