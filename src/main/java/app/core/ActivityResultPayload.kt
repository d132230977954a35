/*
 * Collects unrelated top-level helpers: a decoder for the protocol buffer wire format, SVG-style
 * path-data parsing, walks over layout and semantics trees, colour and math utilities, and a few
 * UI and coroutine helpers. The decoder functions share one state object, e. Each reader returns
 * the new buffer position and leaves its value in e: e.a for 32-bit ints, e.b for 64-bit values,
 * and e.c for strings, byte values and messages. Callers must read that field before the next read
 * overwrites it. e.d counts nesting depth; message readers raise it before delegating to a schema
 * and lower it afterwards, throwing at 100 levels. Path text flows from parseNodes into
 * createPath, and the layout helpers climb parent and wrapper chains or descend children
 * depth-first.
 */
package app.core

import android.content.res.Resources
import android.graphics.Path
import android.util.TypedValue

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.l1_2
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import app.collection.EnumEntriesList
import app.debugmenu.LocalCon
import app.debugmenu.RepositoryContent
import app.debugmenu.ScreenState
import app.shape.MathUtils
import app.support.AppUtils
import app.ui2.ChildFragmentsHost

import bounds.Bounds
import bounds.LongValue

import collection.ChildList

import color.ColorMath

import com.google.android.gms.internal.measurement.e6_2
import com.google.android.gms.internal.measurement.g5_2
import com.google.android.gms.internal.measurement.i6_2
import com.google.android.gms.internal.measurement.l5_2
import com.google.android.gms.internal.measurement.t4_2
import com.google.android.gms.internal.measurement.w4_2
import com.google.android.gms.internal.measurement.x5_2
import com.google.android.gms.internal.measurement.zzmr

import coroutine.CoroutineCompletion

import dispatch.ContinuationUtils

import draw.ShadowElement

import geometry.PathNode

import graphics.ColorValues
import graphics.DrawTilesContinuation
import graphics.GraphicsLayers

import input.Candidate

import app.constant.MemberSignature

import jvm.FieldDescriptor
import jvm.MethodDescriptor

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.intercepted
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sign
import kotlin.math.sqrt

import kotlinx.coroutines.DispatchException

import layout.LayoutItem

import lookup.SemanticsLookup

import members.MemberDescriptor

import modifier.Modifier

import names.ClassId
import names.FqName

import node.BucketNode
import node.LayoutCoordinates
import node.LayoutNode
import node.MeasuredItem

import pointer.PointerChange

import query.Query
import query.RowMapper

import rules.Validator

import semantics.Kind
import semantics.ZOrderEntry

import vector.Holder

import velocity.Entry
import velocity.RingBuffer

import widgets.Section

var holder: Holder? = null

const val DEFAULT_VALUE = 0

/**
 * Returns the receiver unchanged when elevation is zero or negative, so flat content gets no
 * graphics layer. Otherwise it joins the receiver, through l1_2.a, with a graphicsLayer modifier
 * holding a ShadowElement, passing ColorValues.Unspecified for both colour arguments.
 */
fun Modifier.applyShadow(elevation: Float, shape: DrawTilesContinuation): Modifier {
    val unspecified = ColorValues.Unspecified
    if (elevation <= 0f) return this
    return l1_2.a(
        this,
        GraphicsLayers.graphicsLayer(Modifier, ShadowElement(elevation, shape, unspecified, unspecified))
    )
}

/**
 * Starts the continuation by intercepting it and resuming it with Unit in cancellable mode. Any
 * throwable from interception or dispatch is unwrapped one level if it is a DispatchException. It
 * is then reported to fatalCompletion as a failed Result and rethrown, so the caller sees the same
 * cause the completion received.
 */
fun Continuation<Unit>.startCoroutineCancellable(fatalCompletion: CoroutineCompletion) {
    try {
        val intercepted = intercepted()
        ContinuationUtils.resumeCancellableWith(Unit, intercepted)
    } catch (e: Throwable) {
        var cause = e
        if (cause is DispatchException) cause = cause.cause
        fatalCompletion.resumeWith(Result.failure(cause))
        throw cause
    }
}

/**
 * Computes one RGB channel as v - v*s*clamp(min(k, 4-k), 0, 1), where k = (h/60 + offset) mod 6
 * and offset selects the channel. Example: h = 120, v = 1, s = 1 and offset = 1 give k = 3 and
 * min(3, 1) = 1, so the channel is 0. With offset = 3, k = 5 and min(5, -1) clamps to 0, so the
 * channel is 1.
 */
fun hsvComponent(h: Float, v: Float, s: Float, offset: Int): Float {
    val k = (h / 60 + offset) % 6
    return v - MathUtils.coerceIn(min(k, 4 - k), 0f, 1f) * (s * v)
}

/**
 * Uses the parent name as the package part and the last segment, taken through unsafe.shortName(),
 * as the class name.
 */
fun FqName.toClassId(): ClassId {
    return ClassId(parent(), unsafe.shortName())
}

/**
 * Reads a base-128 varint at pos, stores it as an Int in e.a and returns the position just past
 * it. A first byte with its top bit clear (non-negative as a signed Byte) is the whole value: 0x05
 * gives 5 and returns pos + 1. Otherwise the sign-extended first byte goes to readVarint32Slow.
 */
fun readVarint32(buffer: ByteArray, pos: Int, e: t4_2): Int {
    var pos = pos
    val x = buffer[pos++].toInt()
    if (x < 0) return readVarint32Slow(x, buffer, pos, e)
    e.a = x
    return pos
}

/**
 * Continues a varint whose first byte, start, was already consumed. Each further byte adds its low
 * seven bits at the next multiple of 7, and a byte with a clear top bit ends the value. Example:
 * bytes 0xAC 0x02 give x = 0x2C = 44, then y = 2 ends it with 44 or (2 shl 7) = 300. From the
 * fifth byte on, bits past 32 fall out of the shift, so only the low 32 bits remain.
 */
fun readVarint32Slow(start: Int, buffer: ByteArray, pos: Int, e: t4_2): Int {
    var pos = pos
    var x = start and 0x7f
    var y = buffer[pos++].toInt()
    if (y >= 0) {
        e.a = x or (y shl 7)
        return pos
    }
    x = x or ((y and 0x7f) shl 7)
    y = buffer[pos++].toInt()
    if (y >= 0) {
        e.a = x or (y shl 14)
        return pos
    }
    x = x or ((y and 0x7f) shl 14)
    y = buffer[pos++].toInt()
    if (y >= 0) {
        e.a = x or (y shl 21)
        return pos
    }
    x = x or ((y and 0x7f) shl 21)
    y = buffer[pos++].toInt()
    if (y >= 0) {
        e.a = x or (y shl 28)
        return pos
    }
    x = x or ((y and 0x7f) shl 28)
    // Skip the remaining bytes of an over-long varint.
    while (buffer[pos++] < 0) {
    }
    e.a = x
    return pos
}

/**
 * Reads a varint into e.b as a Long and returns the position after its last byte. A non-negative
 * first byte is stored directly. Otherwise seven bits per byte are ORed in at shifts 0, 7, 14 and
 * onward until a byte with a clear top bit arrives.
 */
fun readVarint64(buffer: ByteArray, pos: Int, e: t4_2): Int {
    var pos = pos
    var x = buffer[pos++].toLong()
    if (x >= 0L) {
        e.b = x
        return pos
    }
    var b = buffer[pos++].toInt()
    x = (x and 0x7fL) or ((b and 0x7f).toLong() shl 7)
    var shift = 7
    while (b < 0) {
        b = buffer[pos++].toInt()
        shift += 7
        x = x or ((b and 0x7f).toLong() shl shift)
    }
    e.b = x
    return pos
}

/**
 * Assembles four bytes as a little-endian Int; masking each byte with 0xff stops negative Bytes
 * from sign-extending. Example: bytes 01 02 03 04 give 0x04030201. There is no bounds check, so
 * pos + 3 must lie inside the buffer.
 */
fun readLittleEndian32(pos: Int, buffer: ByteArray): Int {
    return (buffer[pos].toInt() and 0xff) or
            ((buffer[pos + 1].toInt() and 0xff) shl 8) or
            ((buffer[pos + 2].toInt() and 0xff) shl 16) or
            ((buffer[pos + 3].toInt() and 0xff) shl 24)
}

/**
 * Works like readLittleEndian32 over eight bytes and produces a Long; byte pos is the least
 * significant, and byte pos + 7 lands in bits 56 to 63.
 */
fun readLittleEndian64(pos: Int, buffer: ByteArray): Long {
    return (buffer[pos].toLong() and 0xffL) or
            ((buffer[pos + 1].toLong() and 0xffL) shl 8) or
            ((buffer[pos + 2].toLong() and 0xffL) shl 16) or
            ((buffer[pos + 3].toLong() and 0xffL) shl 24) or
            ((buffer[pos + 4].toLong() and 0xffL) shl 32) or
            ((buffer[pos + 5].toLong() and 0xffL) shl 40) or
            ((buffer[pos + 6].toLong() and 0xffL) shl 48) or
            ((buffer[pos + 7].toLong() and 0xffL) shl 56)
}

/**
 * Reads a length-prefixed UTF-8 string into e.c and returns the position after its bytes. The
 * length comes from readVarint32 through e.a. A negative length throws, zero yields an empty
 * string without touching the payload, and any other length is validated and decoded into UTF-16.
 */
fun readStringUtf8(buffer: ByteArray, pos: Int, e: t4_2): Int {
    val newPos = readVarint32(buffer, pos, e)
    val size = e.a
    when {
        size < 0 -> {
            throw zzmr("CodedInputStream encountered an embedded string or message which claimed to have negative size.")
        }

        size == 0 -> {
            e.c = ""
            return newPos
        }

        else -> {
            val finalPos = newPos + size

            // ORs the three quantities so that one sign test catches a negative start, a negative
            // size, or a size that runs past the end of the buffer.
            if ((buffer.size - newPos - size or (newPos or size)) < 0) {
                throw ArrayIndexOutOfBoundsException(
                    String.format("buffer length=%d, index=%d, size=%d", buffer.size, newPos, size)
                )
            }
            // Each UTF-8 byte yields at most one UTF-16 unit (four bytes give two units), so the
            // byte count is an upper bound on the char count.
            val chars = CharArray(size)

            var utf16Index = 0
            var currentPos = newPos

            // Fast path: copies leading ASCII bytes directly until the first byte with the top bit
            // set.
            while (currentPos < finalPos) {
                val byte = buffer[currentPos]
                if (byte < 0) break
                currentPos++
                chars[utf16Index++] = byte.toInt().toChar()
            }

            // General loop: decodes one code point per pass according to the lead byte, and drops
            // back into an ASCII run after each single-byte unit.
            while (currentPos < finalPos) {
                val firstByte = buffer[currentPos++]

                /** 1 byte code unit**/
                if (firstByte >= 0) {
                    chars[utf16Index++] = firstByte.toInt().toChar()
                    while (currentPos < finalPos) {
                        val next = buffer[currentPos]
                        if (next < 0) break
                        currentPos++
                        chars[utf16Index++] = next.toInt().toChar()
                    }
                } /** 2 byte code unit (U+0080 - U+07FF (<= 0x7FF)**/
                else if (firstByte < 0xE0.toByte()) {
                    if (currentPos >= finalPos) {  /** less than 2 bytes**/
                        throw zzmr("Protocol message had invalid UTF-8.")
                    }

                    val secondByte = buffer[currentPos++]
                    // Because bytes are signed, this branch sees lead bytes 0x80 to 0xDF. Leads
                    // below 0xC2 are continuation bytes or overlong forms and are rejected, as is
                    // any second byte for which isUtf8CharStart returns true.
                    if ((firstByte < 0xC2.toByte()) or AppUtils.isUtf8CharStart(secondByte)) {
                        throw zzmr("Protocol message had invalid UTF-8.")
                    }
                    // Example: C3 A9 gives (0x03 shl 6) or 0x29 = 0xE9.
                    val codePoint = ((firstByte.toInt() and 0x1F) shl 6) or (secondByte.toInt() and 0x3F)
                    chars[utf16Index++] = codePoint.toChar()
                } /** 3 byte code** */
                else if (firstByte < 0xF0.toByte()) {
                    // Two more bytes must remain before finalPos.
                    if (currentPos >= finalPos - 1) {
                        throw zzmr("Protocol message had invalid UTF-8.")
                    }

                    val secondByte = buffer[currentPos++]
                    val thirdByte = buffer[currentPos++]

                    // Rejects E0 followed by a byte below A0, which would encode a code point
                    // under U+0800 in three bytes. Also rejects ED followed by A0 or above, which
                    // would fall in the surrogate range D800 to DFFF.
                    if ((AppUtils.isUtf8CharStart(secondByte)) or (firstByte == 0xE0.toByte() && secondByte < 0xA0.toByte())
                        or (firstByte == 0xED.toByte() && secondByte >= 0xA0.toByte()) or AppUtils.isUtf8CharStart(thirdByte)
                    ) {
                        throw zzmr("Protocol message had invalid UTF-8.")
                    }

                    // Example: E2 82 AC gives (0x2 shl 12) or (0x02 shl 6) or 0x2C = 0x20AC.
                    val codePoint =
                        ((firstByte.toInt() and 0x0F) shl 12) or
                                ((secondByte.toInt() and 0x3F) shl 6) or
                                (thirdByte.toInt() and 0x3F)
                    chars[utf16Index++] = codePoint.toChar()
                } /** 4 byte code** */
                else {
                    // Three more bytes must remain before finalPos.
                    if (currentPos >= finalPos - 2) {
                        throw zzmr("Protocol message had invalid UTF-8.")
                    }

                    val secondByte = buffer[currentPos++]
                    val thirdByte = buffer[currentPos++]
                    val fourthByte = buffer[currentPos++]

                    val continuationMissing =
                        AppUtils.isUtf8CharStart(secondByte) or AppUtils.isUtf8CharStart(thirdByte) or
                                AppUtils.isUtf8CharStart(fourthByte)

                    // Folds the lead byte and second byte into one sign test. The sum shifted
                    // right by 30 is zero only for F0 with a second byte of 90 to BF, F1 to F3
                    // with any continuation byte, and F4 with 80 to 8F. Example: F0 90 sums to 0
                    // (valid, U+10000). F0 8F sums to -1 (overlong). F4 90 sums to 0x40000000,
                    // which shifts to 1 (above U+10FFFF).
                    val invalidRange = ((firstByte.toInt() shl 28) + (secondByte + 0x70)) shr 30 != 0

                    if (continuationMissing or invalidRange) {
                        throw zzmr("Protocol message had invalid UTF-8.")
                    }

                    // Example: F0 9F 98 80 gives code point 0x1F600. The high surrogate is 0xD7C0
                    // + 0x7D = 0xD83D, where 0xD7C0 is 0xD800 minus (0x10000 shr 10). The low
                    // surrogate is 0xDC00 + 0x200 = 0xDE00.
                    val codePoint =
                        ((firstByte.toInt() and 0x07) shl 18) or
                                ((secondByte.toInt() and 0x3F) shl 12) or
                                ((thirdByte.toInt() and 0x3F) shl 6) or
                                (fourthByte.toInt() and 0x3F)

                    /** Surrogate handling**/
                    chars[utf16Index++] = (0xD7C0 + (codePoint ushr 10)).toChar()
                    chars[utf16Index++] = (0xDC00 + (codePoint and 0x3FF)).toChar()
                }
            }
            // Only the filled prefix of chars becomes the string. The returned position is
            // finalPos, the end of the declared length.
            val result = String(chars, 0, utf16Index)
            e.c = result
            return finalPos
        }
    }
}

/**
 * Reads a length-prefixed byte field into e.c and returns the position past it. The size is
 * checked only against buffer.size, with separate errors for negative and overlong sizes. Size
 * zero stores w4_2.q; any other size stores the result of w4_2.i.
 */
fun readBytesField(buffer: ByteArray, pos: Int, e: t4_2): Int {

    var pos = readVarint32(buffer, pos, e)
    val size = e.a


    if (size < 0) {
        throw zzmr("CodedInputStream encountered an embedded string or message which claimed to have negative size.")
    }
    val remaining = buffer.size - pos
    if (size > remaining) {
        throw zzmr("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.")
    }

    if (size == 0) {
        e.c = w4_2.q
        return pos
    } else {

        e.c = w4_2.i(buffer, pos, size)
        pos += size

    }

    return pos
}

/**
 * Reads a length-prefixed nested message into target. The length varint is decoded inline, calling
 * readVarint32Slow only when its first byte has the top bit set, and must fit between pos and
 * limit. e.d is raised before schema.h parses the range pos until pos + size and lowered
 * afterwards, then e.c is set to target. The result is always pos + size, the end of the declared
 * range.
 */
fun readMessageField(
    target: Any, schema: e6_2, buffer: ByteArray, pos: Int, limit: Int, e: t4_2
): Int {
    var pos = pos
    var size = buffer[pos++].toInt()

    if (size < 0) {
        pos = readVarint32Slow(size, buffer, pos, e)
        size = e.a
    }

    val remaining = limit - pos
    if (size < 0 || size > remaining) {
        throw zzmr("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.")
    }


    // Throws once 100 nested levels are reached, which bounds recursion on deeply nested input.
    if (++e.d >= 100) {
        throw zzmr("Protocol message had too many levels of nesting.  May be malicious.  Use setRecursionLimit() to increase the recursion depth limit.")
    }

    val newLimit = pos + size
    schema.h(target, buffer, pos, newLimit, e)
    e.d--
    e.c = target

    return newLimit
}

/**
 * Parses target through the schema cast to x5_2, with the same depth accounting as
 * readMessageField. It uses explicit start and end values instead of a length prefix, and returns
 * whatever parser.t returns.
 */
fun parseMessageWithDepth(
    target: Any, schema: e6_2, buffer: ByteArray, pos: Int, start: Int, end: Int, e: t4_2
): Int {
    val parser = schema as x5_2
    if (++e.d >= 100) {
        throw zzmr("Protocol message had too many levels of nesting.  May be malicious.  Use setRecursionLimit() to increase the recursion depth limit.")
    }
    val newPos = parser.t(target, buffer, pos, start, end, e)
    e.d--
    e.c = target
    return newPos
}

/**
 * Reads consecutive non-packed varint elements of one repeated field into list, cast to g5_2. The
 * first value follows a tag the caller already consumed. After each value the next tag is peeked;
 * if it differs from targetWireTag, the loop stops and returns the position before that tag, so
 * the caller reads it again.
 */
fun readRepeatedField(
    targetWireTag: Int, buffer: ByteArray, pos: Int, limit: Int, list: l5_2, e: t4_2
): Int {
    var pos = pos
    list as g5_2
    pos = readVarint32(buffer, pos, e)
    list.i(e.a)
    while (pos < limit) {
        // currentPos is used only when the tag matches; otherwise pos stays before the tag.
        val currentPos = readVarint32(buffer, pos, e)
        if (targetWireTag != e.a) break
        pos = readVarint32(buffer, currentPos, e)
        list.i(e.a)
    }
    return pos
}


/**
 * Reads a packed field: a varint byte length, then varints until that many bytes are consumed,
 * each added through list.i. Example: length 3 with bytes 01 96 01 gives the values 1 and 150 and
 * ends exactly at endPos.
 */
fun readPackedVarints(buffer: ByteArray, pos: Int, list: l5_2, e: t4_2): Int {
    var pos = pos
    list as g5_2
    pos = readVarint32(buffer, pos, e)
    val endPos = pos + e.a
    while (pos < endPos) {
        pos = readVarint32(buffer, pos, e)
        list.i(e.a)
    }
    // A last varint that runs past endPos leaves pos beyond it, and the mismatch throws.
    if (pos != endPos) throw zzmr("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.")
    return pos
}

/**
 * Reads one or more consecutive length-prefixed messages of the same field. Each element is
 * created by schema.a(), filled by readMessageField, passed to schema.g, stored in e.c and
 * appended to list. As in readRepeatedField, a following tag that is not targetWireTag ends the
 * loop, and the returned position points at that tag.
 */
fun readRepeatedMessage(
    schema: e6_2, targetWireTag: Int, buffer: ByteArray, pos: Int, limit: Int, list: l5_2, e: t4_2
): Int {
    var pos = pos
    val msg = schema.a()
    pos = readMessageField(msg, schema, buffer, pos, limit, e)
    schema.g(msg)
    e.c = msg
    list.add(msg)
    while (pos < limit) {
        val nextPos = readVarint32(buffer, pos, e)
        if (targetWireTag != e.a) break
        val next = schema.a()
        pos = readMessageField(next, schema, buffer, nextPos, limit, e)
        schema.g(next)
        e.c = next
        list.add(next)
    }
    return pos
}

/**
 * Keeps a field that has no dedicated handling. The low three bits of wireTag choose the wire type
 * and the remaining bits are the field number, which must not be zero. Each value is stored in
 * targetSet through d under the full wireTag, and the position after the field is returned.
 */
fun readUnknownField(
    wireTag: Int, buffer: ByteArray, pos: Int, limit: Int, targetSet: i6_2, e: t4_2
): Int {
    if ((wireTag ushr 3) == 0) throw zzmr("Protocol message contained an invalid tag (zero).")

    return when (wireTag and 7) {
        // Wire type 0 is a varint, kept as a 64-bit value.
        0 -> {
            val newPos = readVarint64(buffer, pos, e)
            targetSet.d(wireTag, e.b)
            newPos
        }

        // Wire type 1 is eight little-endian bytes.
        1 -> {
            val value = readLittleEndian64(pos, buffer)
            targetSet.d(wireTag, value)
            pos + 8
        }

        // Wire type 2 is length-delimited; its bytes are kept through w4_2, as in readBytesField.
        2 -> {
            var pos = readVarint32(buffer, pos, e)
            val size = e.a
            val remaining = buffer.size - pos
            if (size < 0) {
                throw zzmr("CodedInputStream encountered an embedded string or message which claimed to have negative size.")
            }

            if (size > remaining) {
                throw zzmr("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.")
            }

            if (size == 0) {
                targetSet.d(wireTag, w4_2.q)
            } else {
                val value = w4_2.i(buffer, pos, size)
                pos += size
                targetSet.d(wireTag, value)
            }
            pos
        }

        3 -> {
            // Wire type 3 starts a group, and its end tag has the same field number with wire type
            // 4. Example: field 5 opens with tag 43 (5 shl 3 or 3) and closes with tag 44.
            val fieldTag = wireTag and 7.inv() or 4
            // The group's inner fields are collected into a new i6_2 from i6_2.a(), which is then
            // stored under the group's start tag.
            val fNumber: i6_2 = i6_2.a()
            if (++e.d >= 100) {
                throw zzmr("Protocol message had too many levels of nesting.  May be malicious.  Use setRecursionLimit() to increase the recursion depth limit.")
            }
            var pos = pos
            var tag = 0
            while (true) {
                if (pos >= limit) break
                pos = readVarint32(buffer, pos, e)
                tag = e.a
                if (tag == fieldTag) break
                pos = readUnknownField(tag, buffer, pos, limit, fNumber, e)
            }
            // The group is valid only if its end tag was read before limit; reaching limit first
            // throws.
            e.d--
            if (pos > limit || tag != fieldTag) {
                throw zzmr("Failed to parse the message.")
            }
            targetSet.d(wireTag, fNumber)
            pos
        }

        // Wire type 5 is four little-endian bytes.
        5 -> {
            val value = readLittleEndian32(pos, buffer)
            targetSet.d(wireTag, value)
            pos + 4
        }

        else -> {
            // Wire types 4, 6 and 7 are rejected here; an end-group tag is accepted only inside
            // the group loop above.
            throw zzmr("Protocol message contained an invalid tag (zero).")
        }
    }
}

/**
 * Advances past one field without keeping its value and returns the new position, with wire-type
 * cases that mirror readUnknownField. Varints go through readVarint64, which writes e.b. Fixed
 * widths add 8 or 4, and length-delimited fields add the length read into e.a.
 */
fun skipField(wireTag: Int, buffer: ByteArray, pos: Int, limit: Int, e: t4_2): Int {
    if ((wireTag ushr 3) == 0) throw zzmr("Protocol message contained an invalid tag (zero).")
    return when (wireTag and 7) {
        0 -> readVarint64(buffer, pos, e)

        1 -> pos + 8

        2 -> readVarint32(buffer, pos, e) + e.a

        3 -> {
            // Skips a group by recursing on each inner tag until the matching end tag, which has
            // the same field number and wire type 4.
            val fieldTag = wireTag and 7.inv() or 4
            var newPos = pos

            var tag = 0
            while (true) {
                if (newPos >= limit) break
                newPos = readVarint32(buffer, newPos, e)
                tag = e.a
                if (tag == fieldTag) break
                newPos = skipField(tag, buffer, newPos, limit, e)
            }

            if (newPos > limit || tag != fieldTag) {
                throw zzmr("Failed to parse the message.")
            }
            newPos
        }

        5 -> pos + 4

        else -> {
            throw zzmr("Protocol message contained an invalid tag (zero).")
        }
    }
}

/**
 * Reads the ScreenState from the LocalCon composition local and shows RepositoryContent for it
 * inside a section titled OCR.
 */
@Composable
fun OcrPanel() {

    val state: ScreenState = LocalCon.current
    Section("OCR") {
        RepositoryContent(state)
    }
}

/**
 * Returns sqrt(2 * abs(value)) with the sign of value. Example: -8 gives -4, and 0 gives 0.
 */
fun signedSqrtOfTwice(value: Float): Float {
    return sign(value) * sqrt(abs(value) * 2)
}

/**
 * Prepends node to the singly linked chain in buckets[index], so the most recently pushed node is
 * found first and any earlier chain becomes node.next.
 */
fun pushToBucket(buckets: Array<BucketNode?>, node: BucketNode, index: Int) {
    node.next = buckets[index]
    buckets[index] = node
}

/**
 * Writes every historical sample of the event, in list order, and then the event's own position
 * and time, each into the next ring slot. index is advanced before each write, so it always points
 * at the newest entry. For example, from index 19 the next write goes to slot 0 and overwrites the
 * oldest sample. A null history counts as empty.
 */
fun RingBuffer.addPointerChange(event: PointerChange) {
    val samples = samples
    val history = event.historical ?: emptyList()
    val size = history.size
    for (i in 0 until size) {
        val point = history[i]
        val time = point.uptimeMillis
        val position = point.position
        // The sample buffer is a ring of 20 entries.
        index = (index + 1) % 20
        samples[index] = Entry(position, time)
    }
    val time = event.uptimeMillis
    val position = event.position
    index = (index + 1) % 20
    samples[index] = Entry(position, time)
}

/**
 * Runs the query with a RowMapper and waits for the result; a null result becomes a
 * NullPointerException whose message names the query.
 */
suspend fun Query.awaitAsOne(): Any {
    return execute(RowMapper(this, 3)).await()
        ?: throw NullPointerException("ResultSet returned null for $this")
}

/**
 * With a parent, the bounds come from the parent's localBoundingBoxOf for this item. Without one,
 * the packed size gives the width in its high 32 bits and the height in its low 32. Example: (100L
 * shl 32) or 50 yields Bounds(0, 0, 100, 50).
 */
fun MeasuredItem.boundsInParent(): Bounds {
    val parent = parentCoordinates()
    if (parent != null) {
        return parent.localBoundingBoxOf(this, true)
    }
    val size = size
    return Bounds(0f, 0f, (size shr 32).toInt().toFloat(), (size and 0xffffffffL).toInt().toFloat())
}

/**
 * Measures this against the outermost coordinates found by findRootCoordinates, so the result is
 * in root space.
 */
fun LayoutCoordinates.boundsInRoot(): Bounds {
    return (findRootCoordinates() as LayoutCoordinates).localBoundingBoxOf(this, true)
}

/**
 * Checks only the first count elements, and the message names the first null index found. A count
 * above elements.size ends in ArrayIndexOutOfBoundsException once i reaches the array size.
 */
fun checkElementsNotNull(count: Int, elements: Array<out Any?>) {
    for (i in 0 until count) {
        if (elements[i] == null) {
            throw NullPointerException("at index $i")
        }
    }
}

/**
 * Maps the red byte from 0..255 to a hue of 0..360 degrees and the alpha byte to 0..1. Example:
 * argb 0x80FF0000 gives hue 360 and alpha of about 0.5.
 */
fun hueColor(saturation: Float, value: Float, argb: Int): Int {
    // The hue is taken from the red channel of the packed colour.
    return ColorMath.fromHsv((argb shr 16 and 0xff) / 255f * 360f, saturation, value, (argb ushr 24) / 255f)
}

/**
 * Returns a new array of newLength, copying the first min(newLength, source.size) values and
 * leaving the rest zero; a negative newLength throws. Example: [1, 2, 3] with newLength 2 gives
 * [1, 2], and with 5 gives [1, 2, 3, 0, 0].
 */
fun copyOfLength(source: FloatArray, newLength: Int): FloatArray {
    if (newLength < 0) {
        throw IllegalArgumentException()
    }
    val length = source.size
    if (length < 0) {
        throw ArrayIndexOutOfBoundsException()
    }
    val count = min(newLength, length)
    val result = FloatArray(newLength)
    System.arraycopy(source, 0, result, 0, count)
    return result
}

/**
 * Splits SVG-style path data into command nodes: each segment runs from one command letter up to
 * the next, and its numbers become the node's values. Example: "M10,20L30-5z" gives M [10, 20], L
 * [30, -5] and z with no values. The z is added by the check after the loop.
 */
fun parseNodes(pathData: String): Array<PathNode> {
    val nodes = ArrayList<PathNode>()
    var start = 0
    // end starts at 1 so the command letter at start is never taken as the end of its own segment.
    var end = 1
    while (end < pathData.length) {
        // Advance to the next command letter; exponent markers are not commands.
        while (end < pathData.length) {
            val c = pathData[end]
            // (c - 'Z') * (c - 'A') <= 0 holds exactly when c lies between 'A' and 'Z' inclusive;
            // the second test does the same for lower case.
            if (((c - 'Z') * (c - 'A') <= 0 || (c - 'z') * (c - 'a') <= 0) && c != 'e' && c != 'E') {
                break
            }
            end++
        }
        // Trimming drops spaces and control characters, so a segment that is only whitespace is
        // skipped.
        val segment = pathData.substring(start, end).trim { it <= ' ' }
        if (segment.isNotEmpty()) {
            // z and Z close the path and take no numbers.
            val values: FloatArray = if (segment[0] != 'z' && segment[0] != 'Z') {
                try {
                    // A segment of n chars holds at most n numbers, so this array is large enough;
                    // copyOfLength then trims it to count.
                    val parsed = FloatArray(segment.length)
                    val length = segment.length
                    var count = 0
                    // Numbers start after the command letter at index 0.
                    var pos = 1
                    while (pos < length) {
                        var afterExponent = false
                        var seenDot = false
                        var done = false
                        var nextStartsHere = false
                        // Scans one number from pos. A space or comma ends it and is skipped; a
                        // minus that does not follow an exponent marker, or a second dot, ends it
                        // but starts the next number at cur. Example: "1.5.5" splits at the second
                        // dot into 1.5 and .5, while "1e-5" stays one number because its minus
                        // follows the exponent marker.
                        var cur = pos
                        while (cur < segment.length) {
                            when (segment[cur]) {
                                ' ' -> {
                                    afterExponent = false
                                    done = true
                                }

                                'E', 'e' -> afterExponent = true

                                ',' -> {
                                    afterExponent = false
                                    done = true
                                }

                                '-' -> {
                                    // A minus sign that is not an exponent sign starts a new number.
                                    if (cur != pos && !afterExponent) {
                                        done = true
                                        nextStartsHere = true
                                    }
                                    afterExponent = false
                                }

                                '.' -> {
                                    // A second dot starts a new number.
                                    if (!seenDot) {
                                        seenDot = true
                                    } else {
                                        done = true
                                        nextStartsHere = true
                                    }
                                    afterExponent = false
                                }

                                else -> afterExponent = false
                            }
                            if (done) break
                            cur++
                        }
                        // Consecutive separators give an empty range, which is skipped rather than
                        // parsed.
                        if (pos < cur) {
                            parsed[count] = segment.substring(pos, cur).toFloat()
                            count++
                        }
                        // A terminator that starts the next number is kept; any other terminator
                        // is stepped over.
                        pos = if (nextStartsHere) cur else cur + 1
                    }
                    copyOfLength(parsed, count)
                } catch (e: NumberFormatException) {
                    // Any unparsable number fails the whole call, and the message names the
                    // offending segment.
                    throw RuntimeException("error in parsing \"$segment\"", e)
                }
            } else {
                FloatArray(0)
            }
            nodes.add(PathNode(segment[0], values))
        }
        // The next segment starts at the command letter that ended this one.
        start = end
        end++
    }
    // A single command letter left at the very end, such as a closing z, never enters the loop
    // body, so it is added here with no values.
    if (end - start == 1 && start < pathData.length) {
        nodes.add(PathNode(pathData[start], FloatArray(0)))
    }
    return nodes.toTypedArray()
}

/**
 * Builds a Path by parsing pathData with parseNodes and replaying the nodes through
 * PathNode.toPath. Only errors raised while building are wrapped with the full path data; parse
 * errors from parseNodes propagate with their segment-level message.
 */
fun createPath(pathData: String): Path {
    val path = Path()
    val nodes = parseNodes(pathData)
    try {
        PathNode.toPath(nodes, path)
        return path
    } catch (e: RuntimeException) {
        throw RuntimeException("Error in parsing $pathData", e)
    }
}

/**
 * Returns a new array of the same size, with each slot built by PathNode(source[i]).
 */
fun deepCopyNodes(source: Array<PathNode>): Array<PathNode> {
    return Array(source.size) { PathNode(source[it]) }
}

fun enumEntriesOf(entries: Array<Enum<*>>): EnumEntriesList {
    return EnumEntriesList(entries)
}

/**
 * Searches depth-first in pre-order: this node is tested before its children, and children are
 * visited in list order. The first match in that order is returned, or null if nothing matches.
 */
fun LayoutNode.findNode(predicate: (LayoutNode) -> Boolean): LayoutNode? {
    if (predicate(this)) {
        return this
    }
    val children = children as ChildList
    val size = children.vector.size
    for (i in 0 until size) {
        val found = (children[i] as LayoutNode).findNode(predicate)
        if (found != null) {
            return found
        }
    }
    return null
}

/**
 * Appends to out the nearest semantics of this node's attached descendants, ordered by
 * ZOrderEntry. Only attached children are taken. A child with outer semantics contributes that and
 * is not descended into; a child without one is searched recursively by the same rules. Nothing is
 * added for a detached node.
 */
fun LayoutNode.collectSemanticsNodes(out: ArrayList<Kind>) {
    if (!isAttached) return
    val holders = ArrayList<ZOrderEntry>()
    val children = children as ChildList
    val size = children.vector.size
    for (i in 0 until size) {
        val child = children[i] as LayoutNode
        if (child.isAttached) {
            holders.add(ZOrderEntry(this, child))
        }
    }
    var sorted: MutableList<ZOrderEntry>
    try {
        // comparisonStrategy is a shared static setting read by ZOrderEntry comparisons. It is set
        // before each sort and keeps its last value after this call returns.
        ZOrderEntry.comparisonStrategy = 1
        sorted = holders.toMutableList()
        sorted.sort()
    } catch (e: IllegalArgumentException) {
        // Fall back to the other comparison strategy when the first one is inconsistent.
        ZOrderEntry.comparisonStrategy = 2
        // Sorts a fresh copy of holders so the retry starts from the original child order.
        sorted = holders.toMutableList()
        sorted.sort()
    }
    val nodes = ArrayList<LayoutNode>(sorted.size)
    val sortedSize = sorted.size
    for (i in 0 until sortedSize) {
        nodes.add(sorted[i].node)
    }
    val nodesSize = nodes.size
    for (i in 0 until nodesSize) {
        val child = nodes[i]
        val semantics = SemanticsLookup.outerSemantics(child)
        if (semantics != null) {
            out.add(semantics)
        } else {
            child.collectSemanticsNodes(out)
        }
    }
}

/**
 * Climbs parentCoordinates to the topmost item. If that item is LayoutCoordinates, it then follows
 * wrappedBy outward to the outermost wrapper. boundsInRoot casts the result back to
 * LayoutCoordinates.
 */
fun LayoutItem.findRootCoordinates(): LayoutItem {
    var root: LayoutItem = this
    var parent = (this as LayoutCoordinates).parentCoordinates()
    while (parent != null) {
        root = parent
        parent = parent.parentCoordinates()
    }
    val rootCoordinates = root as? LayoutCoordinates ?: return root
    var outermost = rootCoordinates
    var wrapper = rootCoordinates.wrappedBy
    while (wrapper != null) {
        outermost = wrapper
        wrapper = wrapper.wrappedBy
    }
    return outermost
}

/**
 * Uses the coordinator of the outer merging semantics node, or else of the outer semantics node.
 * If neither node exists, or the node found has no coordinator, the node's outerCoordinator is
 * returned.
 */
fun LayoutNode.boundsCoordinator(): LayoutCoordinates {
    var node: BucketNode? = SemanticsLookup.outerMergingSemantics(this)
    if (node == null) {
        node = SemanticsLookup.outerSemantics(this)
    }
    if (node != null) {
        val coordinator = node.coordinator
        if (coordinator != null) {
            return coordinator
        }
    }
    return outerCoordinator
}

fun toMemberSignature(descriptor: MemberDescriptor): MemberSignature {
    return when (descriptor) {
        is MethodDescriptor -> MemberSignature(descriptor.name + descriptor.desc)
        is FieldDescriptor -> MemberSignature(descriptor.name + "#" + descriptor.desc)
    }
}

/**
 * Splits a slash-separated class name into package and class parts at the last slash before the
 * first backtick, so slashes inside a backticked name stay in the class name. Example: "a/b/`c/d`"
 * gives package a.b and class c/d, and "kotlin/collections/Map.Entry" gives kotlin.collections and
 * Map.Entry. A name with no slash gets an empty package.
 */
fun classIdFromString(string: String, isLocal: Boolean): ClassId {
    val backtickIndex = string.indexOf('`')
    val slashIndex = string.lastIndexOf("/", if (backtickIndex == -1) string.length else backtickIndex)
    var packageName = ""
    val className: String
    if (slashIndex == -1) {
        className = string.replace("`", "")
    } else {
        packageName = string.substring(0, slashIndex).replace('/', '.')
        className = string.substring(slashIndex + 1).replace("`", "")
    }
    return ClassId(FqName(packageName), FqName(className), isLocal)
}

/**
 * Checks the fragment tree recursively. A ChildFragmentsHost answers for itself, and its children
 * are not scanned here. Any DialogFragment counts as modal, and any other fragment is modal when
 * one of its child fragments is, found depth-first.
 */
fun isModalShown(fragment: Fragment): Boolean {
    if (fragment is ChildFragmentsHost) {
        return fragment.isModalShown()
    }
    if (fragment is DialogFragment) {
        return true
    }
    val fragments = fragment.childFragmentManager.fragments
    return fragments.any { isModalShown(it) }
}

/**
 * Takes bits 8 to 15 as a fraction of 255. Example: 0xFF336699 gives 0x66 / 255 = 0.4.
 */
fun greenComponent(color: Int): Float {
    return (color shr 8 and 0xff) / 255f
}

/**
 * Takes the low byte as a fraction of 255. For 0xFF336699 this is 0x99 / 255 = 0.6.
 */
fun blueComponent(color: Int): Float {
    return (color and 0xff) / 255f
}

/**
 * True when the chain at index has at least one node, as filled by pushToBucket.
 */
fun hasBucket(buckets: Array<BucketNode?>, index: Int): Boolean {
    return buckets[index] != null
}

/**
 * Returns the validator's message only when it rejects the candidate, and null when it accepts it.
 */
fun validationMessage(validator: Validator, candidate: Candidate): String? {
    if (!validator.accepts(candidate)) {
        return validator.message()
    }
    return null
}

/**
 * Maps the local origin to root coordinates and returns the packed Long position produced by
 * localToRoot.
 */
fun LayoutItem.positionInRoot(): Long {
    return (this as LayoutCoordinates).localToRoot(LongValue.Zero)
}
