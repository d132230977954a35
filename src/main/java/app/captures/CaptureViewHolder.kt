/*
 * Holds a capture row's binding, scope and image source. On recycling it clears the picture,
 * corners and progress view and ends animations. It then marks the holder recycled and cancels the
 * load, so the next bind starts a new one.
 */
package app.captures

import android.view.View
import app.databinding.ItemCaptureBinding
import app.sync.ImageProcessor
import com.melsanor.apputils.recyclerview.RecyclableViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class CaptureViewHolder(
    val binding: ItemCaptureBinding,
    val scope: CoroutineScope,
    val imageRepository: ImageProcessor,
) : RecyclableViewHolder(binding.root) {

    var job: Job? = null

    var recycled: Boolean = false

    override fun onRecycled() {
        super.onRecycled()
        val imageView = binding.captureImageView
        imageView.progressView.visibility = View.INVISIBLE
        imageView.setImage(null)
        imageView.setCorners(emptyList())
        imageView.jumpDrawablesToCurrentState()
        recycled = true
        job?.cancel()
        job = null
    }
}
