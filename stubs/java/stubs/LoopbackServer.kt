// Part of the replacement servers in stubs/ (not app code): the JDK HttpServer set-up and request parsing that they share.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/** A JDK HttpServer on a free loopback port, not started yet. */
fun loopbackServer(): HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

/**
 * Starts the server: each request goes to [handle] while [lock] is held; when that throws, [onError]
 * answers instead. The exchange is closed after each request.
 */
fun HttpServer.serve(lock: Any, onError: (HttpExchange, Exception) -> Unit, handle: (HttpExchange) -> Unit) {
    createContext("/") { exchange ->
        try {
            synchronized(lock) { handle(exchange) }
        } catch (e: Exception) {
            onError(exchange, e)
        } finally {
            exchange.close()
        }
    }
    start()
}

/** The request path's segments, decoded. */
fun HttpExchange.pathSegments(): List<String> =
    requestURI.rawPath.removePrefix("/").split('/').map { URLDecoder.decode(it, "UTF-8") }

/** The fields of a query string or form body (`a=1&b=2`), decoded; none for null. */
fun formFields(encoded: String?): Map<String, String> =
    encoded.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
