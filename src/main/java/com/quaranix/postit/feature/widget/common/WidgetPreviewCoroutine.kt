/*
 * Handles two widget jobs: forwarding changed widget options to the receiver, and rendering a
 * board preview image. updateWidgetOptions finishes any pending broadcast result afterwards, even
 * if the receiver throws. renderPreview looks up a hash for the board through a synchronous
 * BoardQuery and derives a per-widget file from it. It then passes that file's Uri, a size-bound
 * load request and a drawing processor to the repository's semaphore. The companion helper accepts
 * a stored bitmap only when its size is close to the requested one.
 */
package com.quaranix.postit.feature.widget.common

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Size
import database.DatabaseImpl
import app.sync.ImageRepository
import app.sync.LoadCachedReference
import app.sync.StyleConfig
import logging.Log2
import app.geo.ItemId
import app.notes2.BoardQuery
import app.notes2.NoteRowMapper

internal class WidgetPreviewCoroutine(
  private val appWidgetId: Int
) {
  suspend fun updateWidgetOptions(
    updater: BaseWidgetReceiver,
    pendingResult: BroadcastReceiver.PendingResult?,
    context: Context,
    appWidgetManager: AppWidgetManager,
    newOptions: Bundle
  ) {
    try {
      updater.onWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    } finally {
      try {
        pendingResult?.finish()
      } catch (e: IllegalStateException) {
        Log2.warn(e)
      }
    }
  }

  suspend fun renderPreview(
    semaphore: ImageRepository,
    boardUuid: ItemId,
    size: Size,
    style: StyleConfig
  ): Any? {
    // The cast throws ClassCastException if the repository's database is a different
    // implementation.
    val boardQueries = (semaphore.database as DatabaseImpl).boardQueries
    val mostRecentHash = BoardQuery(boardQueries, boardUuid, NoteRowMapper(boardQueries, 5, false), '\u0000')
        .executeSynchronously() ?: return null
    // For example, widget id 42 gives "widget-42", so each widget gets its own file for a given
    // hash.
    val filename: String = "widget-$appWidgetId"
    val file = semaphore.store.getFile(mostRecentHash, filename)
    val uri = Uri.fromFile(file)
    val req = LoadCachedReference(semaphore, size)
    val processor = drawCanvasPreview(
        repository = semaphore,
        boardUuid = boardUuid,
        size = size,
        style = style,
        hash = mostRecentHash,
        file = file
    )
    return semaphore.semaphore.process(uri, req, processor)
  }

  companion object {
    suspend fun loadMatchingBitmap(
      imageRepository: ImageRepository,
      size: Size,
      uri: Uri
    ): Bitmap? {
      val bitmap = imageRepository.bitmapLoader.loadVersionedBitmap(uri) ?: return null
      // Reuse the bitmap only if both dimensions are within 10% of the requested size.
      return if (bitmap.width.toFloat() / size.width in 0.9f..1.1f &&
          bitmap.height.toFloat() / size.height in 0.9f..1.1f) {
        bitmap
      } else {
        null
      }
    }
  }
}
