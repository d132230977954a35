package app.board.layout

import android.graphics.Bitmap

/** A view showing a note's image: the image loader writes [bitmap]; currentBitmap is what it shows. */
interface NoteListener {
    var bitmap: Bitmap?

    fun currentBitmap(): Bitmap?
}
