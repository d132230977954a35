/*
 * Supplies the views for a home-screen collection widget that shows note images. The service is
 * injected in onCreate, and each factory it returns reloads the notes in onDataSetChanged. It then
 * builds one image row per note, with a click fill-in intent from the navigator. Loads run inside
 * runBlocking because the factory callbacks must return their results directly.
 */
package com.quaranix.postit.feature.widget

import android.content.Intent
import android.graphics.Bitmap
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import app.notes.core.data.BoardRepository
import app.notes.core.data.ImageRepository
import app.notes.core.data.items.NoteItem
import app.notes.core.feature.widget.R
import app.notes.core.ui.common.NoteNavigator
import b.f.a.c.v.z_2
import com.quaranix.postit.common.WrappedException
import dagger.android.AndroidInjection
import java.io.IOException
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import s.b.k.n
import timber.log.Timber

public class NotesWidgetService : RemoteViewsService() {
  public lateinit var boardRepository: BoardRepository
  public lateinit var imageRepository: ImageRepository
  public lateinit var navigator: NoteNavigator

  override fun onCreate() {
    // Injection runs before super.onCreate, so the repositories and navigator are set before any
    // factory is built.
    AndroidInjection.inject(this)
    super.onCreate()
    Timber.d("onCreate")
  }

  override fun onDestroy() {
    super.onDestroy()
    Timber.d("onDestroy")
  }

  override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
    return object : RemoteViewsFactory {
      private val thumbnails = imageRepository.thumbnailSource(
        matDimens = n.f0(resources, 72f),
        widgetDimens = n.f0(resources, 72f)
      )

      private var notes: List<NoteItem> = emptyList()

      override fun getCount() = notes.size

      /**
       * Uses the id's leastSignificantBits as the stable id; a position outside the list gives -1.
       */
      override fun getItemId(position: Int): Long =
        notes.getOrNull(position)?.note?.id?.leastSignificantBits
          ?: -1L

      override fun getLoadingView() =
        RemoteViews(packageName, R.layout.item_loading_view)

      override fun getViewAt(position: Int): RemoteViews? {
        val item = notes.getOrNull(position) ?: return null

        return RemoteViews(packageName, R.layout.item_widget_note).apply {
          // An IOException while loading is logged and the row shows no bitmap, rather than
          // failing the whole widget.
          val bitmap: Bitmap? = try {
            runBlocking { imageRepository.load(item.image, thumbnails) }?.let {
              val degrees = z_2.T3(Math.toDegrees(item.rotation).toFloat(), 90f).roundToInt()
              z_2.v3(it, z_2.w0(degrees))
            }
          } catch (e: IOException) {
            Timber.e(WrappedException.wrapCallSite(e))
            null
          }

          setImageViewBitmap(R.id.note, bitmap)
          setOnClickFillInIntent(R.id.note, navigator.open(item.board, item.note))
        }
      }

      override fun getViewTypeCount() = 1

      override fun hasStableIds() = true

      override fun onCreate() = Unit

      override fun onDataSetChanged() {
        // Takes only the first emission of the notes flow, so the list is a snapshot until the
        // next onDataSetChanged.
        notes = runBlocking { boardRepository.notesFlow().first() }
      }

      override fun onDestroy() = Unit
    }
  }
}
