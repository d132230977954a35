package app.ui3

import app.sync.BitmapLoader
import app.sync.TimedValue
import androidx.collection.LruCache

/**
 * The weight is the value's size in KiB (bytes divided by 1024); other kinds use the base weigher.
 */
class CacheWeigher(maxSize: Int, private val kind: Int) : LruCache<Any, Any>(maxSize) {

    override fun sizeOf(key: Any, value: Any) = when (kind) {
        1 -> {
            key as BitmapLoader
            ((value as TimedValue).byteCount() / 1024).toInt()
        }
        else -> super.sizeOf(key, value)
    }

}
