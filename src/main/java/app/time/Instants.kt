package app.time

import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

/** This instant in the device's time zone. */
fun Instant.atSystemZone(): ZonedDateTime = atZone(ZoneId.systemDefault())
