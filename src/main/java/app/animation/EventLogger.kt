/*
 * Turns each logged analytics event into text and hands it to the toast sink, always on the main
 * thread.
 */
package app.animation

import app.analytics.AnalyticsObserver
import app.analytics.SharingAnalytics
import app.capture4.ToastSink
import app.threads.DrawMode
import app.threads.MainHandler

class EventLogger(
  val analytics: SharingAnalytics,
  val sink: ToastSink
) : AnalyticsObserver {

  var enabled: Boolean = false

  override fun log(event: String, params: Map<String, Any?>) {
    // Example: event "share" with params a=1 and b=null gives "share", a newline, "a = 1", a
    // newline, "b = null"; with no params the text is just the name.
    val text = StringBuilder(event).apply {
      if (params.isNotEmpty()) {
        appendLine()
        params.entries.joinTo(this, separator = "\n") { e -> "${e.key} = ${e.value}" }
      }
    }
    if (DrawMode.isMainThread()) {
      sink.emit(text)
    } else {
      MainHandler.handler.postDelayed({ sink.emit(text) }, 0L)
    }
  }

}
