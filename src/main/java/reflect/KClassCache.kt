/*
 * Caches one KClassImpl per Java class in a concurrent map, building entries on demand with the
 * factory held alongside the map, so repeated lookups share a single instance.
 */
package reflect

import app.core.TaskCompletionSource
import java.util.concurrent.ConcurrentHashMap

object KClassCache {
    @JvmField
    val kClassCache = TaskCompletionSource(BoardUuid.kClassFactory)
    @JvmField
    val kPackageCache = TaskCompletionSource(BoardUuid.kPackageFactory)

    @JvmStatic
    fun getOrCreateKotlinClass(jClass: Class<*>): KClassImpl<out Any> {
        val cache = kClassCache.cache as ConcurrentHashMap<Any?, Any?>
        var kClass = cache[jClass]
        // On a miss the factory runs without a lock, so simultaneous misses may each build an
        // instance.
        if (kClass == null) {
            kClass = (kClassCache.factory as (Any?) -> Any?).invoke(jClass)
            // Another thread may have stored an instance first; that one wins.
            val existing = cache.putIfAbsent(jClass, kClass)
            if (existing != null) {
                kClass = existing
            }
        }
        return kClass as KClassImpl<out Any>
    }
}
