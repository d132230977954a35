/*
 * Opens a classpath resource as a stream through a URL connection wrapped by Firebase Performance,
 * with caching disabled.
 */
package resource

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.InputStream
import java.net.URLConnection

object ResourceLoader {
    fun openResource(path: String): InputStream? {
        // With no class loader for this class, the system class loader is used and the connection
        // wrapping is skipped.
        val classLoader = ResourceLoader::class.java.classLoader
            ?: return ClassLoader.getSystemResourceAsStream(path)
        val resource = classLoader.getResource(path) ?: return null
        val connection = FirebasePerfUrlConnection.instrument(resource.openConnection()) as URLConnection
        connection.useCaches = false
        return connection.getInputStream()
    }
}
