/*
 * Exposes a fixed build timestamp as an Instant made from epoch milliseconds.
 */
package app.di

import java.time.Instant

object BuildInfo {
    val buildTime: Instant = Instant.ofEpochMilli(
        1762527804410L
    )
}
