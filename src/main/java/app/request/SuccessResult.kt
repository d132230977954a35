/*
 * Reports a successful image load with its drawable and request, a data source code, memory and
 * disk cache keys, and sampling and placeholder-cache flags.
 */
package app.request

import android.graphics.drawable.Drawable
import app.cache.BitmapCacheKey

data class SuccessResult constructor(
  override val drawable: Drawable,
  override val request: DataSource,
  val dataSource: Int,
  val memoryCacheKey: BitmapCacheKey?,
  val diskCacheKey: String?,
  val isSampled: Boolean,
  val isPlaceholderCached: Boolean
) : ImageResult()
