package com.quaranix.postit.persistence

import android.graphics.Bitmap
import app.content.FileTarget
import app.sync.StyleConfig

/**
 * Draws a board into a bitmap of the target's size, its notes in the given style; ImageRepository
 * renders through it when the target's file is not there yet.
 */
interface BoardRenderer {
    suspend fun render(target: FileTarget, style: StyleConfig): Bitmap
}
