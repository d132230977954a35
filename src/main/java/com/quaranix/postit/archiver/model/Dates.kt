/*
 * Converts Instants to and from UTC text in ISO-8601 form. Output always has whole seconds and a
 * trailing Z. Input may be a date, then 'T', then one- or two-digit time fields, an optional
 * fraction and a final Z. The two Double functions pass their value through unchanged.
 */
package com.quaranix.postit.archiver.model

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.format.DateTimeParseException
import java.time.format.SignStyle
import java.time.temporal.ChronoField
import java.time.temporal.ChronoUnit

/**
 * Drops any fraction before formatting, so 12:00:00.750Z is written as 12:00:00Z.
 */
fun Instant.serializeToString(): String = truncatedTo(ChronoUnit.SECONDS).toString()
/**
 * Hour, minute and second may each have one or two digits, so T9:5:3Z reads as 09:05:03. The
 * fraction has zero to nine digits after an optional decimal point. The literal Z carries no
 * offset, so the UTC zone is fixed here to let Instant::from resolve the result.
 */
private val instantParser: DateTimeFormatter = DateTimeFormatterBuilder()
    .append(DateTimeFormatter.ISO_LOCAL_DATE)
    .appendLiteral('T')
    .appendValue(ChronoField.HOUR_OF_DAY, 1, 2, SignStyle.NORMAL)
    .appendLiteral(':')
    .appendValue(ChronoField.MINUTE_OF_HOUR, 1, 2, SignStyle.NORMAL)
    .appendLiteral(':')
    .appendValue(ChronoField.SECOND_OF_MINUTE, 1, 2, SignStyle.NORMAL)
    .appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true)
    .appendLiteral('Z')
    .toFormatter()
    .withZone(ZoneOffset.UTC)

fun deserializeInstantFromString(string: String): Instant =
    try {
        instantParser.parse(string, Instant::from)
    } catch (e: DateTimeParseException) {
        // The parse failure is kept as the cause, so callers only need to catch
        // IllegalArgumentException.
        throw IllegalArgumentException("$string is not a valid instant", e)
    }

fun Double.serializeToDouble(): Double =
    this

fun deserializeDurationFromSeconds(value: Double): Double =
    value
