/*
 * Implements several unrelated adapter interfaces in one class, and the integer mode decides how
 * the mode-dependent methods behave while the other overrides ignore it. Window-inset handling and
 * flag reading both branch on that same field, and the companion keeps one shared instance per
 * supported mode. The companion also holds stand-alone helpers: okio byte-string builders from
 * Base64, hex and UTF-8 text, a path filter and an enum lookup. It also has logging entry points
 * that only take a lock, and a crash-report pass that lists, parses, filters, sorts and sends at
 * most five reports.
 */
package app.measurement

import android.view.View
import android.view.ViewGroup

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.forEach
import androidx.datastore.core.CorruptionException

import com.google.android.gms.internal.measurement.a7_2
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.gms.internal.measurement.h7_2
import com.google.android.gms.internal.measurement.i7
import com.google.android.gms.internal.measurement.j7
import com.google.android.gms.internal.measurement.l8_2
import com.google.android.gms.internal.measurement.n8_2
import com.google.android.gms.internal.measurement.o8_2
import com.google.android.gms.internal.measurement.p8_2
import com.google.android.gms.internal.measurement.q8_2
import com.google.android.gms.internal.measurement.y6_2
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar

import app.support.LoggingBehavior
import app.support.AppContextHolder
import app.renderer.InternalLoggers
import app.renderer.ActivityLauncher
import app.content.NoteColor
import app.crash.handling.CrashFileFilter
import app.crash.handling.SortComparator
import app.crash.parse.parseLogFile
import app.crash.report.ParsedLog
import app.crash.upload.CrashReportCallback
import app.grid.NoteDrawingStore
import app.note.DetectMode
import app.content.ConstantHolder
import app.support.Converter
import app.support.ValueProvider
import query.ColumnAdapter
import app.sync2.SyncListener
import app.renderer.BitmapFlowBuilder

import okio.ByteString
import okio.Path

import java.io.File
import java.security.NoSuchAlgorithmException
import java.security.Provider

import javax.crypto.Mac

import org.json.JSONArray

/**
 * mode is fixed at construction and never changes. Any value not matched by a when branch falls to
 * that branch's else case, so 17 takes the default path in both onApplyWindowInsets and getValue.
 */
class EnumConverter(@JvmField val mode: Int) : CanvasLayer,
    ValueProvider, OnApplyWindowInsetsListener, SyncListener, ColumnAdapter, Converter {

  override fun onApplyWindowInsets(
      view: View,
      windowInsets: WindowInsetsCompat,
  ): WindowInsetsCompat {
    when (mode) {
      7 -> {
        // 16 is the system gesture insets type.
        val insets = windowInsets.getInsets(16)
        // Both horizontal margins get the larger side, so left 0 and right 48 gives 48 on each
        // side.
        val margin = Math.max(insets.left, insets.right)
        val marginLayoutParams = view.layoutParams as? ViewGroup.MarginLayoutParams
        // Layout params are reassigned only when a margin actually differs, so repeated inset
        // passes with equal values request no new layout.
        if ((marginLayoutParams?.leftMargin ?: 0) != margin || ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0) != margin) {
          val params = view.layoutParams as ViewGroup.MarginLayoutParams
          params.leftMargin = margin
          params.rightMargin = margin
          view.setLayoutParams(params)
        }
        // Insets are returned unconsumed, so the same values stay available after this view.
        return windowInsets
      }
      12 -> {
        // This branch requires a ViewGroup, because the cast fails for any other view. Each child
        // gets the full, unmodified insets.
        val group = view as ViewGroup
        group.forEach { child ->
          ViewCompat.dispatchApplyWindowInsets(child, windowInsets)
        }
        // Returning CONSUMED leaves no insets for the caller once the children have been handled.
        val q = WindowInsetsCompat.CONSUMED
        return q
      }
      else -> {
        // Unlike mode 12, a plain View is accepted here and simply gets no child dispatch.
        val group = view as? ViewGroup

        if (group != null) {
          group.forEach { child ->
            ViewCompat.dispatchApplyWindowInsets(child, windowInsets)
          }
        }

        val q = WindowInsetsCompat.CONSUMED
        return q
      }
    }
  }

  /**
   * The value must be an enum constant that also implements ConstantHolder, and its constant is
   * the raw form returned.
   */
  override fun toRaw(value: Any) =
      (value as Enum<*>).let {
        (it as ConstantHolder).constant
      }

  override fun fromConstant(value: Any): Any {
    val str = value as String
    // Matching is by constant name against every DetectMode value, and a null result means no
    // constant matched.
    val wrapped = ViewGeometry.enumValueOrNull(DetectMode.values(), str)
    return wrapped ?: throw IllegalArgumentException(
        "Unknown constant $str for enum ${DetectMode::class.java.name}")
  }

  /**
   * Modes 0 to 2 and the default branch return a Boolean, while mode 3 returns a Long, so callers
   * must cast according to the instance's mode.
   */
  override fun getValue(): Any {
    when (mode) {
      0 -> {
        val flags = FlagRegistry.flags
        l8_2.p.get()
        val z = n8_2.g.b() as Boolean
        return z
      }

      1 -> {
        val flags = FlagRegistry.flags
        val provider = h7_2.p.o.o as i7
        val z = j7.b.b() as Boolean
        return z
      }

      2 -> {
        val flags = FlagRegistry.flags
        l8_2.p.get()
        val z = n8_2.d.b() as Boolean
        return z
      }

      3 -> {
        val flags = FlagRegistry.flags
        y6_2.p.get()
        val l = a7_2.a.b() as Long
        return l
      }

      else -> {
        val provider = o8_2.p.o.o as p8_2
        val z = q8_2.a.b() as Boolean
        return z
      }
    }
  }

  /**
   * Rethrowing unchanged supplies no replacement data, so the failure reaches the caller of the
   * store.
   */
  override fun handleCorruption(ex: CorruptionException) =
      ex.let {
        throw it
      }

  @Throws(NoSuchAlgorithmException::class)
  override fun getMac(algorithm: String, provider: Provider?) =
      if (provider == null) {
        Mac.getInstance(algorithm)
      } else {
        Mac.getInstance(algorithm, provider)
      }

  override fun getComponent(container: NoteDrawingStore) = AnalyticsConnectorRegistrar.zza(container)

  /**
   * Stores the token as a key in InternalLoggers.replacements with a fixed placeholder value. A
   * repeated token just overwrites the same entry.
   */
  fun clearAccessToken(accessToken: String) {
    synchronized(this) {
      val sdk = AppContextHolder.INSTANCE
      // Only the lock is taken; nothing is checked inside.
      synchronized(AppContextHolder.loggingLock) {
      }
      synchronized(this) {
        InternalLoggers.replacements.put(accessToken, "ACCESS_TOKEN_REMOVED")
      }
    }
  }

  /**
   * Each constant is one shared instance per supported mode, so callers need not construct their
   * own.
   */
  companion object {
    @JvmField
    val MODE_ZERO: EnumConverter = EnumConverter(0)

    @JvmField
    val MODE_ONE: EnumConverter = EnumConverter(1)

    @JvmField
    val MODE_TWO: EnumConverter = EnumConverter(2)

    @JvmField
    val MODE_THREE: EnumConverter = EnumConverter(3)

    @JvmField
    val MODE_FOUR: EnumConverter = EnumConverter(4)

    @JvmField
    val MODE_SEVENTEEN: EnumConverter = EnumConverter(17)

    // Keeps every path whose file name does not end in ".class".
    @JvmStatic
    fun isNotClassFile(path: Path): Boolean {
      val root = pq.e_2.s
      var o = path.bytes
      // The name starts after the last occurrence of the first separator, or of the second
      // separator when the first is absent.
      var k = o.lastIndexOf(pq.c_2.a)

      if (k == -1) {
        k = path.bytes.lastIndexOf(pq.c_2.b)
      }
      if (k != -1) {
        o = o.substring(k + 1)
      } else if (path.volumeLetter != null && o.size == 2) {
        o = ByteString.EMPTY
      }
      // The comparison ignores case, so a name ending in ".CLASS" is rejected too.
      return !o.utf8().endsWith(".class", true)
    }

    /**
     * Accepts both the standard and the URL-safe alphabet. It returns null on any other character
     * or an impossible digit count, and "TWE=" decodes to the two bytes of "Ma".
     */
    @JvmStatic
    fun decodeBase64(base64: String): ByteString? {
      val table = oq.a_2.a
      var index: Int
      val length = base64.length
      var len = length
      // Trailing padding and whitespace are ignored.
      for (i in length downTo 1) {
        val charAt = base64[i - 1]
        if (charAt == '=' ||
            charAt == '\n' ||
            charAt == '\r' ||
            charAt == ' ' ||
            charAt == '\t'
        ) {
          len = i - 1
        } else {
          break
        }
      }

      // The size is an upper bound from the trimmed length, computed in Long to avoid Int
      // overflow. Slots left unused by skipped interior whitespace are dropped by copyOf at the
      // end.
      val out = ByteArray((len * 6L / 8L).toInt())
      var outCount = 0
      var bitCount = 0
      var buffer = 0
      for (i in 0 .. len - 1) {
        val charAt2 = base64[i]
        val code = charAt2.code

        val value = if (65 <= code && code < 91) {
          charAt2.code - 65
        } else if (97 <= code && code < 123) {
          charAt2.code - 97 + 26
        } else if (48 <= code && code < 58) {
          charAt2.code - 48 + 52
        } else if (code == 43 || code == 45) {
          62
        } else {
          if (code == 47 || code == 95) {
            // Interior whitespace is skipped without counting as a digit.
            63
          } else if (code == 10 || code == 13 || code == 32 || code == 9) { continue }
          else { return null }
        }

        // Each digit adds 6 bits. After every fourth digit, the 24 buffered bits are written as
        // three bytes, high byte first.
        buffer = buffer shl 6 or value
        bitCount += 1
        if (bitCount % 4 == 0) {
          index = outCount + 1
          out[outCount] = (buffer shr 16).toByte()
          val nextIndex = index + 1
          out[index] = (buffer shr 8).toByte()
          index = nextIndex + 1
          out[nextIndex] = buffer.toByte()
          outCount = index
        }
      }

      index = bitCount % 4

      // For leftover digits, one digit holds only 6 bits and cannot form a byte, so the result is
      // null. Two digits give one byte from 12 bits, and three give two bytes from 18 bits.
      if (index != 0) {
        if (index == 1) {
          return null
        }

        if (index == 2) {
          out[outCount] = (buffer shl 12 shr 16).toByte()
          outCount += 1
        } else if (index == 3) {
          // For "TWE", the digits 19, 22 and 4 pack to 79236. Shifted by 6 this is 5071104, whose
          // bits from 16 and from 8 yield 77 and 97.
          buffer = buffer shl 6
          index = outCount + 1
          out[outCount] = (buffer shr 16).toByte()
          outCount = index + 1
          out[index] = (buffer shr 8).toByte()
        }
      }

      // No copy is made when the size estimate was exact.
      return if (outCount == out.size) {
        ByteString(out)
      } else {
        ByteString(out.copyOf(outCount))
      }
    }

    @JvmStatic
    fun decodeHex(hex: String): ByteString {
      var i = 0

      // An odd length throws before any decoding starts.
      if (hex.length % 2 != 0) {
        throw IllegalArgumentException("Unexpected hex string: $hex".toString())
      }
      val index = hex.length / 2
      val b = ByteArray(index)
      while (i < index) {
        val index2 = i * 2
        // The first character's value is shifted left 4 bits and added to the second's, giving one
        // byte per pair.
        val code1 = (pq.b_2.a(hex[index2]) shl 4) + pq.b_2.a(
            hex[index2 + 1])
        b[i] = code1.toByte()
        i += 1
      }
      return ByteString(b)
    }

    @JvmStatic
    fun fromUtf8(text: String): ByteString {
      val byteString = ByteString(text.toByteArray(/* charset= */ Charsets.UTF_8))

      // Setting the cached text lets later utf8() calls return the given string without decoding
      // the bytes.
      byteString.utf8 = text
      return byteString
    }

    @JvmStatic
    fun findByValue(i: Int): NoteColor? {
      val enums = NoteColor.values()
      // A linear scan returns the first constant with the matching value, or null when none
      // matches.
      for (enum in enums) {
        if (enum.value == i) {
          return enum
        }
      }

      return null
    }

    @JvmStatic
    fun logMessage(behavior: LoggingBehavior?, tag: String, string: String) {
      // Passes straight through to logLocked with the same arguments.
      logLocked(behavior, tag, string)
    }

    @JvmStatic
    fun logFormatted(
        behavior: LoggingBehavior?,
        tag: String,
        string: String?,
        vararg args: Any?,
    ) {
      // Only the lock is taken; nothing is logged.
      synchronized(AppContextHolder.loggingLock) {
      }
    }

    @JvmStatic
    fun logLocked(behavior: LoggingBehavior?, tag: String, string: String) {
      // Only the lock is taken; nothing is logged.
      synchronized(AppContextHolder.loggingLock) {
      }
    }

    @JvmStatic
    fun wrapBytes(bs: ByteArray): ByteString {
      val empty = ByteString.EMPTY
      val length = bs.size
      oq.b_2.e(bs.size.toLong(), 0, length.toLong())
      // copyOfRange copies the whole array, so later changes to bs do not alter the returned
      // ByteString.
      return ByteString(bs.copyOfRange(0, length))
    }

    @JvmStatic
    fun uploadCrashReports() {
      // Nothing is read or sent while ActivityLauncher.isRestricted() is true.
      if (ActivityLauncher.isRestricted()) {
        return
      }

      val reportDir =
          BitmapFlowBuilder.reportDirectory()
      var reportFiles: Array<File>?
      if (reportDir == null) {
        reportFiles = arrayOf<File>()
      } else {
        val filter = CrashFileFilter(5)

        reportFiles = reportDir.listFiles(filter)
        if (reportFiles == null) {
          reportFiles = arrayOf<File>()
        }
      }

      val parsedReports = ArrayList<ParsedLog>(reportFiles.size)

      for (file in reportFiles) {
        parsedReports.add(file.parseLogFile())
      }

      val validReports = arrayListOf<ParsedLog>()
      for (element in parsedReports) {
        // Only parsed logs whose needsUpload returns true are kept.
        if (element.needsUpload()) {
          validReports.add(element)
        }
      }

      val sortedReports = validReports.sortedWith(SortComparator(8))

      val reportsToUpload = JSONArray()
      // At most five reports are sent, taken from the front of the sort order.
      val max = Math.min(sortedReports.size, 5)

      for (i in 0 until max) {
        reportsToUpload.put(sortedReports[i])
      }

      // The callback gets the whole sorted list, including any reports beyond the first five.
      BitmapFlowBuilder.sendReports("crash_reports", reportsToUpload, CrashReportCallback(1, sortedReports))
    }
  }
}
