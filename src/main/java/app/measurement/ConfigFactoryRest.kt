// Members of the ConfigFactory bag that wait on classes still out of the build (measurement flag
// bags, Compose, SQLite open-helper and style classes under obfuscated names); move each back into
// ConfigFactory once what it needs compiles.
package app.measurement

import app.support.AngleUtils
import app.board.layout.Bounds
import android.content.ActivityNotFoundException
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.Guideline
import cn.Rounding
import com.google.android.gms.internal.measurement.a8_2
import com.google.android.gms.internal.measurement.a9_2
import com.google.android.gms.internal.measurement.b8_2
import com.google.android.gms.internal.measurement.b9_2
import com.google.android.gms.internal.measurement.c9_2
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.gms.internal.measurement.h7_2
import com.google.android.gms.internal.measurement.i7
import com.google.android.gms.internal.measurement.j7
import com.google.android.gms.internal.measurement.l8_2
import com.google.android.gms.internal.measurement.n8_2
import com.google.android.gms.internal.measurement.r8_2
import com.google.android.gms.internal.measurement.s8_2
import com.google.android.gms.internal.measurement.t8_2
import com.google.android.gms.internal.measurement.z7_2
import com.quaranix.postit.R
import com.quaranix.postit.capture.NoteDetectionResult
import g2.Density
import g2.LayoutDirection
import g3.InsetsListener
import g3.WindowInsets
import ho.OpenHelperConfig
import app.note.PersistedType
import l3.BitmapUtils
import n8.Rects
import app.geo.NoteSize
import app.geo.PointF2
import app.geo.Quadrilateral
import app.geo.SizeClass
import o.BrowserIntent
import o2.ConstraintLayoutParams
import app.noteeditor.Lifecycle
import oq.Buffer
import oq.Path
import p4.MessageTarget
import pq.PathUtils
import app.sync.BackgroundStyle
import app.sync.Group
import app.sync.Note
import app.sync.OpenHelperCallback
import app.sync.StrokeStyle
import app.sync.StyleConfig
import app.sync.StyleConfigState
import app.sync.TextStyle2
import app.enhance.data.DrawModeFill
import app.scope.ScopeKey
import app.database.OpenHelper
import app.database.OpenHelperFactory
import w4.FrameworkOpenHelper
import w5.ColumnAdapter
import x0.Offset
import app.imaging.DetectedNote
import y0.Outline
import y0.OutlineRectangle
import y0.Shape
import app.callback2.BundleListener
import app.content.ConstantEnum
import app.content.DeviceInfo
import app.content.ErrorReporter
import java.io.File

/**
 * kind picks the estimatedSize branch and, at 23, the toString name; every other member behaves
 * the same for each kind.
 */
class ConfigFactoryRest(@JvmField val kind: Int) :
    CanvasLayer, Lifecycle, InsetsListener, MessageTarget, ColumnAdapter<PersistedType, String>, ScopeKey, OpenHelperFactory, Shape, BundleListener {

    /**
     * Kinds 0 to 4 each have their own branch and any other kind takes the last one; every branch
     * returns a Boolean.
     */
    override fun estimatedSize(): Any = when (kind) {
        0 -> {
            l8_2.p.get()
            n8_2.a.b() as Boolean
        }
        1 -> {
            l8_2.p.get()
            n8_2.b.b() as Boolean
        }
        2 -> {
            h7_2.p.o.o as i7
            j7.a.b() as Boolean
        }
        3 -> {
            r8_2.p.o.o as s8_2
            t8_2.a.b() as Boolean
        }
        4 -> {
            z7_2.p.o.o as a8_2
            b8_2.a.b() as Boolean
        }
        else -> {
            a9_2.p.o.o as b9_2
            c9_2.a.b() as Boolean
        }
    }

    /**
     * The view must be a Guideline inside a ConstraintLayout. Its guideEnd is set to the bottom
     * inset so it sits that far above the parent's bottom, and the insets are returned unchanged
     * so children and later listeners still see them.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        val guideline = view as Guideline
        val bottomInset = insets.impl.getInsets(15).bottom
        val params = guideline.layoutParams as ConstraintLayoutParams
        params.guideEnd = bottomInset
        // Assigning layoutParams again makes the view request a layout, so the new guideEnd takes
        // effect.
        guideline.layoutParams = params
        return insets
    }

    /**
     * Only kind 23 names itself RectangleShape; other kinds use the default Object name.
     */
    override fun toString(): String = when (kind) { 23 -> "RectangleShape"; else -> super.toString() }

    override fun onMessage(priority: Int, message: Any?) {
    }

    companion object {
        @JvmStatic
        fun toOkioPath(rawPathString: String): Path {
            val buffer = Buffer()
            buffer.writeUtf8(rawPathString)
            return PathUtils.toPath(buffer, false)
        }

        @JvmStatic
        fun fromFile(file: File): Path {
            return toOkioPath(file.toString())
        }

        @JvmStatic
        fun tryStartActivity(context: Context, uri: Uri, kind: BrowserIntent): Boolean {
            val intent = kind.intent
            if (DeviceInfo.isChromeOs) {
                BrowserIntent.prepare(intent)
            }
            return try {
                intent.data = uri
                context.startActivity(intent, null)
                true
            } catch (e: ActivityNotFoundException) {
                ErrorReporter.report(e)
                false
            }
        }
    }

    /**
     * encode and decode form a round trip through each PersistedType's constant string. decode
     * throws IllegalArgumentException naming any string that matches no constant.
     */
    override fun encode(value: PersistedType): String = (value as ConstantEnum).constant
    override fun decode(value: String): PersistedType = ViewGeometry.enumValueOrNull(PersistedType.values(), value) ?: throw IllegalArgumentException("Unknown constant " + value + " for enum " + PersistedType::class.java.name)
    override fun reset() {
    }

    override fun release() {
    }

    override fun onEvent(bundle: Bundle?) {
        Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
    }

    override fun start() {
    }

    override fun stop() {
    }

    /**
     * The rectangle starts at Offset.Zero and covers the packed size, so layout direction and
     * density do not change it.
     */
    override fun createOutline(size: Long, layoutDirection: LayoutDirection, density: Density): Outline = OutlineRectangle(Rects.fromOffsetAndSize(Offset.Zero, size))
    /**
     * Passes the configuration through field by field. context, name and callback must be non-null
     * and of these types, or the cast throws.
     */
    override fun create(configuration: OpenHelperConfig): OpenHelper = FrameworkOpenHelper(configuration.context as Context, configuration.name as String, configuration.callback as OpenHelperCallback, configuration.useNoBackupDirectory, configuration.allowDataLossOnRecovery)
}
