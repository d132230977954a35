package app.session

import app.crash.handling.Subscriber
import app.sync.Mutex

/**
 * Holds a [mutex] together with an optional [subscriber].
 */
data class Dependency(val mutex: Mutex, var subscriber: Subscriber? = null)
