/*
 * Widget collection service that builds a FavoritesViewsFactory from each request intent and this
 * service, exposing the injected repositories and intents as public fields. Its companion pads a
 * bitmap out to a square.
 */
package com.quaranix.postit.feature.widget.favorites

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.RemoteViewsService
import app.di.AppIntents
import app.favorites.FavoritesViewsFactory
import timber.log.Timber
import app.sync.ImageProcessor
import app.sync.SyncController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class FavoritesWidgetService : Hilt_FavoritesWidgetService() {
    @Inject
    lateinit var repository: SyncController

    @Inject
    lateinit var cacheRepository: ImageProcessor

    @Inject
    lateinit var appIntents: AppIntents

    override fun onCreate() {
        super.onCreate()
        Timber.d("onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("onDestroy")
    }

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
        FavoritesViewsFactory(intent, this)

    companion object {
        fun toSquareBitmap(service: FavoritesWidgetService, bitmap: Bitmap): Bitmap {
            if (bitmap.width == bitmap.height) {
                // Just return input bitmap
                return bitmap
            }
            // The side is the longer edge and the image is centred, e.g. 200x100 gives a 200x200
            // bitmap with the source drawn at (0, 50).
            val size = Math.max(bitmap.width, bitmap.height)
            // Reuses the source config; the !! throws when the bitmap reports none.
            val squareBitmap = Bitmap.createBitmap(size, size, bitmap.config!!)
            Canvas(squareBitmap).drawBitmap(
                bitmap,
                (size - bitmap.width) / 2f,
                (size - bitmap.height) / 2f, null
            )
            return squareBitmap
        }
    }
}
