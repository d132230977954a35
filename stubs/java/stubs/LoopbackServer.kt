// Part of the replacement servers in stubs/ (not app code): the JDK HttpServer set-up that they share.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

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
