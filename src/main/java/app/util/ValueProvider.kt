/*
 * Serves many unrelated interfaces from one class, with the constructor's kind choosing which
 * value createValue reads. The companion holds four shared instances built with kinds 26 to 29. It
 * also has two static helpers: one draws a line to a point scaled by a width and height, and the
 * other deletes text around a collapsed cursor inside a batch edit. Most other members are
 * one-step adapters over the clock, crash reporting, settings and transition sizes. TokenStore and
 * ProfileStore are created lazily under the same class-wide lock, so concurrent first calls
 * through these methods build each store once.
 */
package app.util

import android.content.Context
import android.graphics.Path
import android.graphics.RectF
import android.os.SystemClock
import android.text.Editable
import android.text.Selection
import androidx.emoji2.text.a0_2
import androidx.recyclerview.widget.k1_2
import app.broadcast.BroadcastHub
import app.captures.view.CaptureOverlayView
import crashreporting.CrashReporting
import app.export3.CandidatesIterationProgressCallback
import app.flags.FeatureToggle
import app.geo.PointF2
import app.input.BatchEditConnection
import app.keys.ValueSource
import app.measurement.ErrorSink
import app.measurement.MeasurementConfig
import app.measurement.StringResolver
import app.net.ShutdownHandle
import app.sdk.AppContextHolder
import app.sdk.ProfileStore
import app.sdk.StoreCache
import app.sdk.TokenStore
import app.settings.SettingsManager
import app.settings.SettingsState
import app.sync.DispatchWrapper
import app.time.Clock
import app.versions.VersionPolicy
import app.versions.VersionProvider
import app.versions.VersionSelection
import com.melsanor.apputils.recyclerview.DividerRules
import com.google.android.gms.internal.measurement.a7_2
import com.google.android.gms.internal.measurement.k7_2
import com.google.android.gms.internal.measurement.l7_2
import com.google.android.gms.internal.measurement.m7_2
import com.google.android.gms.internal.measurement.u8_2
import com.google.android.gms.internal.measurement.v8_2
import com.google.android.gms.internal.measurement.w8_2
import com.google.android.gms.internal.measurement.y6_2
import com.google.android.material.transition.c_2
import com.google.android.material.transition.q_2

open class ValueProvider(val kind: Int) : com.google.android.material.transition.a_2,
    com.google.android.material.transition.g, VersionPolicy, DividerRules, ValueSource, Clock,
    ShutdownHandle, FeatureToggle, ErrorSink, StringResolver {

    companion object {
        @JvmField
        var instance: ValueProvider? = null

        /**
         * Kinds 26 and 29 both fall to the else branch of createValue, while 27 and 28 have their
         * own branches.
         */
        @JvmField
        val defaultBooleanSource: ValueProvider = ValueProvider(26)
        @JvmField
        val booleanSource: ValueProvider = ValueProvider(27)
        @JvmField
        val longSource: ValueProvider = ValueProvider(28)
        @JvmField
        val constantSource: ValueProvider = ValueProvider(29)

        @JvmStatic
        fun lineToScaled(path: Path, point: PointF2, width: Int, height: Int) {
            val overlayIndex = CaptureOverlayView.defaultIndex
            // point is relative to the size, so (0.5, 0.25) with width 200 and height 100 draws to
            // (100, 25).
            path.lineTo(point.x * width, point.y * height)
        }

        @JvmStatic
        fun deleteSpanAtSelection(connection: BatchEditConnection?, editable: Editable?, beforeLength: Int, afterLength: Int, deleteCodePoints: Boolean): Boolean {
            if(editable != null && beforeLength >= 0 && afterLength >= 0) {
                val selectionStart = Selection.getSelectionStart(editable)
                var selectionEnd = Selection.getSelectionEnd(editable)
                if(selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                    var deleteStart: Int
                    var deleteEnd: Int
                    // In this mode a surrogate pair counts as one unit toward beforeLength and
                    // afterLength, so a pair is never split.
                    if(deleteCodePoints) {
                        // Step back over whole code points; a broken surrogate pair gives -1
                        var beforeCount = Math.max(beforeLength, 0)
                        val len = editable.length
                        deleteStart = selectionStart
                        // Trace: "a" followed by an emoji at indexes 1 and 2, with the cursor at 3
                        // and beforeLength 1. Index 2 is a low surrogate, so inPair is set. Index
                        // 1 is its high surrogate, so the count drops to 0 and deleteStart ends at
                        // 1, covering both halves.
                        beforeLoop@ do {
                            if(deleteStart >= 0 && len >= deleteStart && beforeCount >= 0) {
                                pairLoop@ while(true) {
                                    var inPair = false
                                    while(true) {
                                        if(beforeCount == 0) {
                                            break@beforeLoop
                                        }
                                        deleteStart -= 1
                                        // Running off the start while a low surrogate waits for
                                        // its high half gives -1. Otherwise the start clamps to 0,
                                        // even if fewer units than requested existed.
                                        if(deleteStart < 0) {
                                            if(inPair) {
                                                break@pairLoop
                                            }
                                            deleteStart = 0
                                            break@beforeLoop
                                        }
                                        val c = editable[deleteStart]
                                        if(inPair) {
                                            if(!Character.isHighSurrogate(c)) {
                                                break@pairLoop
                                            }
                                            beforeCount -= 1
                                            break
                                        }
                                        if(!Character.isSurrogate(c)) {
                                            beforeCount -= 1
                                            continue
                                        }
                                        // Walking backward, a high surrogate seen before any low
                                        // surrogate has no low half after it, so the pair is
                                        // broken.
                                        if(Character.isHighSurrogate(c)) {
                                            break@pairLoop
                                        }
                                        inPair = true
                                    }
                                }
                            }
                            // Reached only through break@pairLoop or when selectionStart lies
                            // outside the text. Valid outcomes leave earlier through
                            // break@beforeLoop.
                            deleteStart = -1
                        } while (false)

                        // Step forward over whole code points; a broken surrogate pair gives -1
                        var afterCount = Math.max(afterLength, 0)
                        val len1 = editable.length
                        // deleteEnd starts at the text length, so running out of text clamps the
                        // end there. selectionEnd itself advances as the walk moves forward.
                        deleteEnd = len1
                        afterLoop@ do {
                            if(selectionEnd >= 0 && len1 >= selectionEnd && afterCount >= 0) {
                                pairLoop@ while(true) {
                                    var inPair = false
                                    while(true) {
                                        if(afterCount == 0) {
                                            deleteEnd = selectionEnd
                                            break@afterLoop
                                        }
                                        if(selectionEnd >= len1) {
                                            if(inPair) {
                                                break@pairLoop
                                            }
                                            break@afterLoop
                                        }
                                        val c = editable[selectionEnd]
                                        if(inPair) {
                                            if(!Character.isLowSurrogate(c)) {
                                                break@pairLoop
                                            }
                                            afterCount -= 1
                                            selectionEnd += 1
                                            break
                                        }
                                        if(!Character.isSurrogate(c)) {
                                            afterCount -= 1
                                            selectionEnd += 1
                                            continue
                                        }
                                        if(Character.isLowSurrogate(c)) {
                                            break@pairLoop
                                        }
                                        // A high surrogate is stepped over without counting. Only
                                        // its matching low surrogate lowers afterCount, so the
                                        // pair counts once.
                                        selectionEnd += 1
                                        inPair = true
                                    }
                                }
                            }
                            deleteEnd = -1
                        } while (false)
                        if(deleteStart == -1 || deleteEnd == -1) {
                            return false
                        }
                    }
                    else {
                        // Plain char counts clamp to the text. Cursor 2 with beforeLength 5 starts
                        // at 0, and cursor 8 with afterLength 5 in 10 chars ends at 10.
                        deleteStart = Math.max(selectionStart - beforeLength, 0)
                        deleteEnd = Math.min(selectionEnd + afterLength, editable.length)
                    }
                    // Deletion happens only when a span of type a0_2 overlaps the range. Otherwise
                    // the method returns false and the text is left unchanged.
                    val compositionSpans = editable.getSpans(deleteStart, deleteEnd, a0_2::class.java)
                    if(compositionSpans != null && compositionSpans.isNotEmpty()) {
                        compositionSpans.forEach {
                            // The range widens to cover each overlapping span fully. For example,
                            // 4..5 with a span at 2..7 becomes 2..7, which is then clamped to the
                            // text bounds.
                            deleteStart = Math.min(editable.getSpanStart(it), deleteStart)
                            deleteEnd = Math.max(editable.getSpanEnd(it), deleteEnd)
                        }
                        deleteStart = Math.max(deleteStart, 0)
                        deleteEnd = Math.min(deleteEnd, editable.length)
                        // connection must be non-null on this path, because the delete is wrapped
                        // in its begin and end batch edit calls.
                        connection!!.beginBatchEdit()
                        editable.delete(deleteStart, deleteEnd)
                        connection.endBatchEdit()
                        return true
                    }
                }
            }
            return false
        }
    }

    /**
     * Kind 27 reads a Boolean from m7_2.a, 28 reads a Long from a7_2.b, and every other kind reads
     * a Boolean from w8_2.a. A returned value of another type makes the cast throw
     * ClassCastException.
     */
    override fun createValue(): Any? {
        return when(kind) {
            27 -> {
                val source = k7_2.p.o.o as l7_2
                val value = m7_2.a.b() as Boolean
                value
            }
            28 -> {
                val flags = MeasurementConfig.flags
                y6_2.p.get()
                val value = a7_2.b.b() as Long
                value
            }
            else -> {
                val flags = MeasurementConfig.flags
                val source = u8_2.p.o.o as v8_2
                val value = w8_2.a.b() as Boolean
                value
            }
        }
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun resolveString(first: String?, second: String?): String? {
        return null
    }

    open fun isSpecial(): Boolean {
        return this is ContentUuid
    }

    override fun getCount(sizeSource: k1_2): Int {
        // The k1_2 argument must be a CandidatesIterationProgressCallback, and any other type
        // throws ClassCastException.
        return (sizeSource as CandidatesIterationProgressCallback).count()
    }

    override fun reportError(t: RuntimeException?) {
        CrashReporting.logException(null, t)
    }

    override fun elapsedRealtime(): Long {
        // Boot-relative clock that keeps counting through deep sleep and ignores wall-clock
        // changes.
        return SystemClock.elapsedRealtime()
    }

    override fun validate(wrapper: DispatchWrapper) {
    }

    override fun i(progress: Float, color1: Float, color2: Float): c_2? {
        return c_2(
            q_2.e(255, 0, color1, color2, progress),
            255,
            false
        )
    }

    open fun appendEdge(length: Float, center: Float, interpolation: Float, path: PathBuilder) {
        // Draws a straight edge to (length, 0) and ignores center and interpolation. Subclasses
        // may override this to shape the edge.
        path.lineTo(length, 0.0f)
    }

    /**
     * Locks on this instance. When SettingsManager has no settings for the current application id,
     * the default state is returned instead of null.
     */
    @Synchronized
    open fun getCurrentState(): SettingsState? {
        val settings = SettingsManager.getSettings(AppContextHolder.getApplicationId())
        if (settings == null) {
            return SettingsState.defaultState()
        }
        return settings.state
    }

    override fun l(size: com.google.android.material.transition.h_2): Boolean {
        return size.d > size.f
    }

    open fun getTokenStore(): TokenStore {
        // Double-checked creation: the unlocked read serves the common case. The second read
        // inside the lock stops two threads that both saw null from each building a store.
        val existing = TokenStore.instance
        if (existing == null) {
            return synchronized(ValueProvider::class.java) {
                var store = TokenStore.instance
                if (store == null) {
                    val broadcastHub = BroadcastHub.getInstance(AppContextHolder.getApplicationContext())
                    val cache = StoreCache(0)
                    store = TokenStore(broadcastHub, cache)
                    TokenStore.instance = store
                }
                store
            }
        }
        return existing
    }

    override fun n(transform: RectF, invScaleY: Float, size: com.google.android.material.transition.h_2) {
        // Lowers bottom by the d/f difference scaled by invScaleY. For example, d 120, f 100 and
        // invScaleY 0.5 reduce bottom by 10.
        val heightDiff = Math.abs(size.f - size.d)
        transform.bottom -= heightDiff * invScaleY
    }

    /**
     * Whole method is locked on the class, so the lazy ProfileStore is created at most once across
     * ValueProvider instances.
     */
    open fun getProfileStore(): ProfileStore = synchronized(ValueProvider::class.java) {
        if (ProfileStore.instance == null) {
            val broadcastHub = BroadcastHub.getInstance(AppContextHolder.getApplicationContext())
            ProfileStore.instance = ProfileStore(broadcastHub, StoreCache(1))
        }
        ProfileStore.instance!!
    }

    override fun q(progress: Float, startSize: Float, endSize: Float, outerSize: Float, childSize: Float, extraSize: Float, startY: Float): com.google.android.material.transition.h_2? {
        // Both scales divide the same current size. With current 50, outerSize 100 and extraSize
        // 200, they are 0.5 and 0.25, so childSize 80 becomes 40 and startY 40 becomes 10. A zero
        // divisor yields an infinite or NaN scale, not an exception.
        val currentSize = q_2.d(outerSize, extraSize, startSize, endSize, progress, true)
        val startScale = currentSize / outerSize
        val endScale = currentSize / extraSize
        return com.google.android.material.transition.h_2(startScale, endScale, currentSize, childSize * startScale, currentSize, startY * endScale)
    }

    override fun resolveFont(context: Context?, name: String?, provider: VersionProvider?): VersionSelection? {
        // A nonzero local version wins with selection -1, and the remote version is never queried.
        // Otherwise a nonzero remote version, such as local 0 and remote 5, gives selection 1. If
        // both are zero, selection keeps VersionSelection's default.
        val result = VersionSelection()
        result.localVersion = provider!!.getLocalVersion(context, name)
        if(result.localVersion != 0) {
            result.selection = -1
            return result
        }
        result.remoteVersion = provider.getRemoteVersion(context, name, true)
        if(result.remoteVersion != 0) {
            result.selection = 1
            return result
        }
        return result
    }

    override fun shutdown() {
    }
}
