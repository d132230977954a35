// Members of the DrawMode bag that wait on classes still out of the build (decompiled Compose
// internals w0/x0/i0/..., kotlin-metadata ko/no/oo/qo, debug-menu and settings classes, the rest of
// the app.* helpers they name). Move each back into DrawMode once what it needs compiles.
package app.util4

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.util.TypedValue
import android.view.View
import androidx.compose.ui.platform.a1_2
import androidx.compose.ui.platform.k0_2
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.c1_2
import androidx.lifecycle.h0_2
import app.capi.Await
import app.compose.ComposeScopeUtils
import app.compose.SettingsStateUpdater
import app.compose.util.MathUtils
import app.core.ActivityResultPayload
import app.debugmenu.ComposeDefaults
import app.debugmenu.DebugNoteSizeContent
import app.debugmenu.ScreenState
import app.debugmenu.SettingsPageDispatcher
import app.export2.CreatedBoard
import app.geo.ClientId
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.ResourceId
import app.geo.TagId
import app.notes.SessionCoroutine
import app.shape.IntentUtils
import app.support2.SupportUtils
import app.wrapper.MultiRoleHolder
import com.google.android.gms.internal.measurement.c5_2
import com.quaranix.postit.persistence.settings.Settings
import gp.y0_2
import i0.f1_2
import i0.i_2
import i0.y_2
import mo.g
import qo.l_2
import qo.n_2
import r1.s_2
import r4.o_2
import s.b0_2
import t.q_2
import u.q0_2
import u.r0_2
import u.s0_2
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Holds stateless helpers that share no fields; each function depends only on its arguments and
 * the objects it calls.
 */
object DrawModeRest {
    /**
     * Returns null at once when proto lacks the signature extension, even on the getter path. When
     * hasGetter is true, the answer comes only from oo.g.b converted by
     * ActivityResultPayload.toMethodSignature, and hasSetter is then ignored. Otherwise a result
     * needs hasSetter plus bit 2 of p. It is then formed by joining the resolved strings of r.q
     * and r.r.
     */
    fun findPropertySignature(proto: ko.i0_2, nameResolver: g, typeTable: f1_2, hasGetter: Boolean, hasSetter: Boolean, readSetterFromSignature: Boolean): io.p_2? {
        val signatureExtension: n_2 = no.k_2.d
        val propertySignature = getExtensionIfPresent(proto, signatureExtension) as no.e_2?
        if (propertySignature == null) return null
        if (hasGetter) {
            val writer: qo.h_2 = oo.g.a
            val signature = oo.g.b(proto, nameResolver, typeTable, readSetterFromSignature) ?: return null
            return ActivityResultPayload.toMethodSignature(signature)
        }
        // Example: p = 3 gives 3 and 2 = 2, so a signature is built; p = 1 gives 0 and returns
        // null.
        if (!hasSetter || (propertySignature.p and 2) != 2) return null
        return io.p_2(nameResolver.getString(propertySignature.r.q) + nameResolver.getString(propertySignature.r.r))
    }

    /**
     * Both flags are read inverted: hasGetter is true when bit 8 is clear and hasSetter when bit
     * 16 is clear, and readSetterFromSignature is always true. Example: flags = 8 gives hasGetter
     * false and hasSetter true, so only the p-bit path can produce a result.
     */
    fun findPropertySignatureByFlags(proto: ko.i0_2, nameResolver: g, typeTable: f1_2, flags: Int): io.p_2? {
        return findPropertySignature(
            proto,
            nameResolver,
            typeTable,
            (flags and 8) == 0,
            (flags and 16) == 0,
            true
        )
    }

    /**
     * Color.TRANSPARENT is 0, so only that exact value is rejected by the first test.
     * calculateLuminance reads only the RGB channels. A fully transparent white such as 0x00FFFFFF
     * therefore has luminance 1 and returns true.
     */
    fun isAlphaAboveHalf(color: Int): Boolean = color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5

    /**
     * Both links must be present, or the result is false. When they are, H must be true, and w()
     * is called only then because of &&.
     */
    fun isPlacedInLayout(node: w0.f_2): Boolean {
        val coordinator = node.z ?: return false
        val measurePassDelegate = coordinator.s ?: return false
        return measurePassDelegate.H && measurePassDelegate.w()
    }

    /**
     * Reads b and c for each of the four corners e, f, g and h. Returns true only when all eight
     * values equal the first one. A single corner whose b and c differ makes the result false.
     */
    fun hasUniformCornerRadius(corners: x0.e_2): Boolean {
        val corner1 = corners.e
        val corner2 = corners.f
        val corner3 = corners.g
        val corner4 = corners.h
        val x1 = x0.a_2.b(corner1)
        val y1 = x0.a_2.c(corner1)
        val x2 = x0.a_2.b(corner2)
        val y2 = x0.a_2.c(corner2)
        val x3 = x0.a_2.b(corner3)
        val y3 = x0.a_2.c(corner3)
        val x4 = x0.a_2.b(corner4)
        val y4 = x0.a_2.c(corner4)
        return x1 == y1 && x1 == x2 && x1 == y2 &&
                x1 == x3 && x1 == y3 && x1 == x4 &&
                x1 == y4
    }

    /**
     * '[' is the character right after 'Z', so exactly 'A' through 'Z' match. An index outside s
     * throws StringIndexOutOfBoundsException.
     */
    fun isUpperAsciiAt(index: Int, s: String): Boolean {
        val c = s[index]
        return 'A' <= c && c < '['
    }

    /**
     * The foreground's own alpha is scaled and rounded before it is composited over the
     * background. Example: alpha 200 with multiplier 0.5 gives alpha 100. A multiplier that pushes
     * the product outside 0..255, such as 1.01 on alpha 255 giving 258, makes setAlphaComponent
     * throw IllegalArgumentException.
     */
    fun blendColorWithAlpha(alphaMultiplier: Float, backgroundColor: Int, foregroundColor: Int): Int {
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(foregroundColor, Math.round(Color.alpha(foregroundColor) * alphaMultiplier)), backgroundColor)
    }

    /**
     * Keeps one stored value, read with composer.y and written with composer.d0, that is rebuilt
     * only when composer.e reports a change in the Context or in the q0_2, or when the stored
     * value is i_2.a. A non-null q0_2 gives u.a_2(context, it); otherwise the result is u.d_2.a.
     * The three R calls are matched by three p(false) calls, and their order must be kept.
     */
    fun rememberContextValue(composer: y_2): s0_2 {
        composer.R(1809802212)
        composer.R(-81138291)

        val context = composer.i(k0_2.b) as Context
        val imageLoader = composer.i(r0_2.a) as q0_2?

        composer.R(511388516)
        var cached: Any? = composer.y()
        // The non-short-circuit or runs both composer.e calls on every pass. The i_2.a comparison
        // after || runs only when both report false.
        if (composer.e(context) or composer.e(imageLoader) || cached === i_2.a) {
            cached = if (imageLoader != null) {
                u.a_2(context, imageLoader)
            } else {
                u.d_2.a
            }
            composer.d0(cached)
        }
        composer.p(false)

        composer.p(false)
        composer.p(false)
        return cached as s0_2
    }

    /**
     * Finds the longest startDelay plus duration among the animators and inserts a ValueAnimator
     * of that length at index 0 of the caller's list. The list therefore grows by one on each
     * call. Example: children (delay 100, duration 300) and (0, 250) give a 400 ms extra animator.
     * An empty list gets a zero-length one.
     */
    fun playAnimatorsTogether(animatorSet: AnimatorSet, animators: ArrayList<Animator>) {
        var maxDuration = 0L
        val len = animators.size
        for (i in 0 until len) {
            val anim = animators[i]
            maxDuration = Math.max(maxDuration, anim.startDelay + anim.duration)
        }
        // An empty animator spanning the longest child keeps the whole set running that long.
        val syncAnimator = ValueAnimator.ofInt(0, 0)
        syncAnimator.setDuration(maxDuration)
        animators.add(0, syncAnimator)
        animatorSet.playTogether(animators)
    }

    /**
     * Reads an int count followed by that many big-endian ints. A count of 0 or less makes
     * 1..count empty and yields an empty array. A stream that ends early throws EOFException.
     */
    @Throws(IOException::class)
    fun readIntArray(stream: InputStream): lo.a_2 {
        val dis = DataInputStream(stream)
        val count = 1..dis.readInt()
        val array = count.map { dis.readInt() }
        val intArray = array.toIntArray()
        return lo.a_2(Arrays.copyOf(intArray, intArray.size))
    }

    /**
     * Only 'A' through 'Z' are lowered; every other character, including non-ASCII capitals, is
     * copied unchanged. The output has the same length as the input. Example: "ÀBc" becomes "Àbc".
     */
    fun toAsciiLowerCase(s: String): String {
        val sb = StringBuilder(s.length)
        val length = s.length
        for (i in 0 until length) {
            val c = s[i]
            sb.append(
                if ((('A' <= c && c < '[')))
                    Character.toLowerCase(c)
                else
                    c
            )
        }
        return sb.toString()
    }

    /**
     * Exactly one board yields a VIEW intent for that board's web page. The page address gets an
     * empty trailing segment and a moveToViewport query of x, y, width and height. That single
     * element must be a CreatedBoard, or the cast throws. Zero or several boards yield the board
     * app's launch intent when that package is installed, or otherwise a VIEW intent for the web
     * app's root page. Either intent then passes through IntentUtils.prepare.
     */
    fun createBoardIntent(context: ContextWrapper, boards: Collection<*>): Intent {
        val intent: Intent
        if (boards.size == 1) {
            val firstBoard = boards.first() as CreatedBoard
            val bounds = firstBoard.boardBounds
            val uri = Uri.Builder()
                .scheme("https")
                .authority("miro.com")
                .appendPath("app")
                .appendPath("board")
                .appendEncodedPath(firstBoard.miroBoardId)
                .appendEncodedPath("")
                .encodedQuery("moveToViewport=${bounds.x},${bounds.y},${bounds.width},${bounds.height}")
                .build()
            intent = Intent("android.intent.action.VIEW", uri)
        } else {
            // An empty collection also takes this branch, because only a size of exactly one opens
            // a single board.
            intent = context.packageManager.getLaunchIntentForPackage("com.realtimeboard")
                ?: Intent("android.intent.action.VIEW", Uri.parse("https://miro.com/app/"))
        }
        return IntentUtils.prepare(intent)
    }

    /**
     * Ordinals 0 to 4 map to 1 to 5, that is, one more than the ordinal. Every other value,
     * including negatives, maps to 0.
     */
    fun mapOrdinalToValue(ordinal: Int): Int {
        return when (ordinal) {
            0 -> 1
            1 -> 2
            2 -> 3
            3 -> 4
            4 -> 5
            else -> 0
        }
    }

    /**
     * Placeholders are filled from left to right. Unused arguments go into the trailing bracket
     * list, and unused placeholders stay in the text as typed. Example: ("%s + %s", 1, 2, 3) gives
     * "1 + 2 [3]", and ("%s and %s", 1) gives "1 and %s".
     */
    fun formatTemplate(template: String, vararg args: Any?): String {
        // The arguments are replaced in place by their string forms.
        @Suppress("UNCHECKED_CAST")
        val argArray = args as Array<Any?>
        var i = 0
        var length = args.size
        while (i < length) {
            val arg = argArray[i]
            // A null argument becomes "null". When toString throws an Exception, a warning is
            // logged with that exception and the argument becomes "<" plus class name, "@", hex
            // identity hash, " threw " and the exception class, closed with ">". So one failing
            // argument does not stop the formatting, though an Error still propagates.
            argArray[i] = if (arg == null) {
                "null"
            } else {
                try {
                    arg.toString()
                } catch (e: Exception) {
                    val className = arg.javaClass.name
                    val hashCode = Integer.toHexString(System.identityHashCode(arg))
                    val identityToString = SupportUtils.appendThree(
                        StringBuilder(className.length + 1 + hashCode.length),
                        className,
                        "@",
                        hashCode
                    )
                    val logger = Logger.getLogger("com.google.common.base.Strings")
                    val logRecord = "Exception during lenientFormat for $identityToString"
                    logger.logp(
                        Level.WARNING,
                        "com.google.common.base.Strings",
                        "lenientToString",
                        logRecord,
                        e
                    )
                    val sName = e.javaClass.name
                    StringBuilder(identityToString.length + 8 + sName.length + 1)
                        .append("<")
                        .append(identityToString)
                        .append(" threw ")
                        .append(sName)
                        .append(">")
                        .toString()
                }
            }
            i++
        }

        // Allowing 16 characters per argument is only a starting capacity; the builder grows past
        // it when needed.
        val lengthEstimate = template.length + 16 * length
        val builder = StringBuilder(lengthEstimate)
        var currentPos = 0
        var index = 0

        while (index < args.size) {
            val placeholderPos = template.indexOf("%s", currentPos)
            // When placeholders run out first, the loop stops with index at the first argument
            // that was not used.
            if (placeholderPos == -1) break
            builder.append(template, currentPos, placeholderPos)
            builder.append(argArray[index])
            index++
            currentPos = placeholderPos + 2
        }

        builder.append(template, currentPos, template.length)
        // Arguments without a placeholder are appended in brackets.
        if (index < args.size) {
            builder.append(" [")
            builder.append(argArray[index++])
            while (index < argArray.size) {
                builder.append(", ")
                builder.append(argArray[index++])
            }
            builder.append(']')
        }
        return builder.toString()
    }

    /**
     * If bits 0x6 of i are clear, asks composer.e about settings and adds 4 when it reports true,
     * 2 otherwise. Example: i = 0 with a changed settings value gives 4, and 4 and 3 is 0, so the
     * body runs. The body builds the item lambda under key 1271374583 from settings, the updater
     * and the screen state. It then calls MathUtils.TitledContent with the title "Images".
     */
    fun ImagesScreen(settings: Settings, composer: y_2, i: Int) {
        composer.S(1237977065)
        var updated = i

        if ((updated and 0x6) == 0) {
            val sameSettings = composer.e(settings)
            updated = updated or (if (sameSettings) 4 else 2)
        }

        // The body is skipped, and composer.L() is called instead, only when the low two bits are
        // exactly 2 and composer.w() returns true.
        if ((updated and 0x3) != 0x2 || !composer.w()) {

            val screenState = composer.i(ComposeDefaults.DEFAULT_VALUE) as ScreenState
            val updater = composer.i(ComposeScopeUtils.localDefault) as SettingsStateUpdater

            val items = Await.composableLambda(
                composer,
                1271374583,
                DebugNoteSizeContent(
                    settings,
                    updater,
                    screenState
                )
            )

            MathUtils.TitledContent(
                "Images",
                null,
                null,
                items,
                composer,
                3078,
                6
            )
        } else {
            composer.L()
        }

        // The SettingsPageDispatcher receives the original i, not the updated flags, together with
        // settings and 1.
        composer.r()?.let { scope ->
            scope.d = SettingsPageDispatcher(settings, i, 1)
        }
    }

    /**
     * Scans the children and returns them only when no child has r.a() true. On the first match,
     * the scan starts over from index 0 into a fresh j0.h_2. Children with r.a() true are replaced
     * in place by their own flattened children, found recursively, and all others are added as
     * they are, so the order is kept.
     */
    fun flattenChildNodes(node: w0.f_2): j0.h_2<w0.f_2> {
        val children = node.q
        val size = children.q
        if (size > 0) {
            var i = 0
            val childrenArray = children.o
            do {
                val child = childrenArray[i] as w0.f_2
                if (child.r.a()) {
                    // The new container starts with a 16-slot array in o and 0 in q.
                    val indices = arrayOfNulls<w0.f_2>(16)
                    val mutableMap = j0.h_2<w0.f_2>()
                    mutableMap.o = indices
                    mutableMap.q = 0
                    val childrenNodes = children.q
                    if (childrenNodes > 0) {
                        var j = 0
                        val grandchildren = children.o
                        do {
                            val curChild = grandchildren[j] as w0.f_2

                            if (curChild.r.a()) {
                                val deepChildren = flattenChildNodes(curChild)
                                mutableMap.c(mutableMap.q, deepChildren)
                            } else {
                                mutableMap.b(curChild)
                            }
                            j++
                        } while (j < childrenNodes)
                    }
                    return mutableMap
                }
                i++
            } while (i < size)
        }
        // In this case the caller gets the node's own children container itself, not a copy.
        return children
    }

    /**
     * '{' is the character right after 'z', so only 'a' through 'z' are uppercased. Empty strings
     * and strings starting with any other character come back as the same instance. Example:
     * "hello" becomes "Hello", and "ébc" is returned unchanged.
     */
    fun capitalize(s: String): String {
        if (s.isEmpty()) {
            return s
        }
        val c = s[0]
        return if ('a' <= c && c < '{')
            StringBuilder(s.length)
                .append(Character.toUpperCase(c))
                .append(s, 1, s.length)
                .toString()
        else
            s
    }

    /**
     * Passes scope, two nulls, a SessionCoroutine built from supervisorScope, collectFrom, null
     * and 29, and 3 to up.a0_2.B. Any value B returns is dropped.
     */
    fun launchInScope(supervisorScope: xp.i_2, scope: up.y_2, collectFrom: xp.j_2) {
        up.a0_2.B(
            scope, null, null,
            SessionCoroutine(supervisorScope, collectFrom, null, 29), 3
        )
    }

    /**
     * The multiplication happens before the integer division, so little precision is lost.
     * Example: alpha 200 with inAlpha 128 gives 25600 / 255 = 100. An inAlpha above 255 can push
     * the result past 255 and make setAlphaComponent throw.
     */
    fun scaleColorAlpha(color: Int, inAlpha: Int): Int {
        return ColorUtils.setAlphaComponent(color, Color.alpha(color) * inAlpha / 255)
    }

    /**
     * Ordinals 0, 1 and 2 map to INV, IN and OUT. Any other ordinal throws
     * NoWhenBranchMatchedException.
     */
    fun toVariance(y0: y0_2): jp.i_2 {
        return when (y0.ordinal) {
            0 -> jp.i_2.INV
            1 -> jp.i_2.IN
            2 -> jp.i_2.OUT
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Builds a new result whose l is a fresh m.f_2. It pairs source with an h0_2 wrapping a c1_2
     * made from listener, a new lock object, mapFunction and result. If source is absent from the
     * map, the pair is appended as the last entry. The returned object is always the result built
     * in this call.
     */
    fun observeSource(source: o_2, mapFunction: n.a_2, listener: u5.a_2): androidx.lifecycle.i0_2 {
        val lock = Any()
        val result = androidx.lifecycle.i0_2()
        result.l = m.f_2()
        val sources = result.l
        val observer = c1_2(listener, lock, mapFunction, result)
        val lifecycleBoundObserver = h0_2(source, observer)
        val existingNode = sources.a(source)
        val existing: Any?
        if (existingNode != null) {
            existing = existingNode.p
        } else {
            // Append a new entry at the end of the linked source map.
            val entry = m.c_2(source, lifecycleBoundObserver)
            // The count r grows before linking. With no last entry, the new entry becomes both o
            // and p. Otherwise it is linked after the old last entry through q and r.
            sources.r++
            val last = sources.p
            if (last == null) {
                sources.o = entry
                sources.p = entry
            } else {
                last.q = entry
                entry.r = last
                sources.p = entry
            }
            existing = null
        }
        // existing is non-null only when source was already in the map. Because observer is
        // created in this call, a stored entry passes the identity check only if it holds that
        // very object; otherwise IllegalArgumentException is thrown.
        val mapNode = existing as h0_2?
        if (mapNode != null && mapNode.p !== observer) {
            throw IllegalArgumentException("This source was already added with the different observer")
        }
        if (mapNode != null) {
            return result
        }
        // The source gets the lifecycle-bound observer through d only when the result's c is
        // positive. Otherwise the entry is only stored in the map.
        if (result.c > 0) {
            source.d(lifecycleBoundObserver)
        }
        return result
    }

    /**
     * Ordinals 0 and 2 return the node itself, and 3 and 5 return null. Ordinals 1 and 4 follow s
     * recursively and give null when s is null. Any other ordinal throws
     * NoWhenBranchMatchedException.
     */
    fun findNextFocusNode(node: w0.f_2): w0.f_2? {
        when (node.r.ordinal) {
            0 -> return node
            1 -> {
                val focusedChild = node.s
                if (focusedChild != null) {
                    return findNextFocusNode(focusedChild)
                }
            }
            2 -> return node
            3 -> return null
            4 -> {
                val focusedChild = node.s
                if (focusedChild != null) {
                    return findNextFocusNode(focusedChild)
                }
            }
            5 -> return null
            else -> throw NoWhenBranchMatchedException()
        }
        return null
    }

    /**
     * A node without a parent gives null at once, even in ordinal 1. Ordinal 1 returns the node,
     * and every other known ordinal climbs to the parent. The result is therefore the nearest node
     * at or above this one that has ordinal 1 and still has a parent, so the root never qualifies.
     */
    fun findPreviousFocusNode(node: w0.f_2): w0.f_2? {
        val parent = node.p
        parent ?: return null
        when (node.r.ordinal) {
            0 -> return findPreviousFocusNode(parent)
            1 -> return node
            2 -> return findPreviousFocusNode(parent)
            3 -> return findPreviousFocusNode(parent)
            4 -> return findPreviousFocusNode(parent)
            5 -> return findPreviousFocusNode(parent)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Chains two stored values. First, a q_2 over a MultiRoleHolder(density) is rebuilt when
     * composer.e reports a change in density.i() or the stored value is i_2.a. Then a v.f_2 over
     * that q_2 is rebuilt when the q_2 changes. Four R calls are matched by four p(false) calls,
     * and both keyed blocks must stay between them in this order.
     */
    fun rememberScrollState(composer: y_2): v.f_2 {
        composer.R(1107739818)

        val defaultValue = b0_2.a

        composer.R(904445851)
        val density = composer.i(a1_2.e) as g2.b_2

        composer.R(1157296644)
        val density2suspension = density.i()
        var csm: Any? = composer.y()
        // or is not short-circuit, so composer.e always sees density.i() even when the stored
        // value is i_2.a.
        if (composer.e(density2suspension) or (csm === i_2.a)) {
            val suspension = MultiRoleHolder(density)
            csm = q_2(suspension)
            composer.d0(csm)
        }
        composer.p(false)
        val dragScrollStateModel = csm as q_2
        composer.p(false)
        composer.R(1157296644)

        val dsm = composer.e(dragScrollStateModel)
        var fsm: Any? = composer.y()
        if (dsm or (fsm === i_2.a)) {
            fsm = v.f_2(dragScrollStateModel)
            composer.d0(fsm)
        }
        composer.p(false)

        composer.p(false)
        return fsm as v.f_2
    }

    /**
     * When node.z is null, returns x0.d_2.e. Otherwise takes the topmost node for the coordinator,
     * casts it to o1.z_2, which throws if it is another type, and returns its g0(coordinator,
     * false).
     */
    fun getNodeBounds(node: w0.f_2): x0.d_2 {
        val coordinator = node.z
        if (coordinator != null) {
            val resolver = ActivityResultPayload.getTopmostNode(coordinator)
            val bounds = (resolver as o1.z_2).g0(coordinator, false)
            return bounds
        }
        return x0.d_2.e
    }

    /**
     * A non-zero resourceId means the attribute refers to a resource, which is then read as a
     * color through ContextCompat.getColor. Otherwise the raw data is returned as it is, which is
     * the value an inline color literal stores there. string is passed to resolveAttributeOrThrow.
     */
    fun resolveAttributeValue(attr: Int, context: Context, string: String): Int {
        val typedValue = c5_2.resolveAttributeOrThrow(attr, context, string)
        val resourceId = typedValue.resourceId
        return if (resourceId != 0) ContextCompat.getColor(context, resourceId) else typedValue.data
    }

    /**
     * Applies the same resourceId-or-data rule as resolveAttributeValue, but through the
     * non-throwing c5_2.resolveAttribute. A data value of 0 is returned as 0, not replaced by
     * default.
     */
    fun resolveAttributeValueOrDefault(context: Context, attr: Int, default: Int): Int {
        val typeValue: TypedValue? = c5_2.resolveAttribute(context, attr)
        if (typeValue != null) {
            val resId = typeValue.resourceId
            return if (resId != 0) ContextCompat.getColor(context, resId) else typeValue.data
        }
        // The default is used only when c5_2.resolveAttribute returns null.
        return default
    }

    /**
     * Works like resolveAttributeValue with the view's own context. The string passed on is the
     * view class's canonical name, which is null for anonymous and local classes.
     */
    fun resolveViewAttributeValue(view: View, attr: Int): Int {
        val ctx = view.context
        val tv = c5_2.resolveAttributeOrThrow(attr, view.context, view.javaClass.canonicalName)
        val res = tv.resourceId
        return if (res != 0) ContextCompat.getColor(ctx, res) else tv.data
    }

    /**
     * Calls the static getEmojiConsistencySet by reflection and returns that same set only when
     * every element is an IntArray. A missing class, a null result, a value that is not a Set, a
     * wrong element type, or any other Throwable all give Collections.EMPTY_SET.
     */
    fun findEmojiConsistencySet(): Set<*> {
        try {
            val clazz = Class.forName("android.text.EmojiConsistency")
            val method = clazz.getMethod("getEmojiConsistencySet", *arrayOfNulls<Class<*>>(0))
            val value = method.invoke(null)
            if (value == null) {
                return Collections.EMPTY_SET
            }
            val set = value as Set<*>
            val iterator: Iterator<*> = set.iterator()
            while (iterator.hasNext()) {
                if (iterator.next() !is IntArray) {
                    return Collections.EMPTY_SET
                }
            }
            return set
        } catch (th: Throwable) {
            return Collections.EMPTY_SET
        }
    }

    /**
     * A null from k looks the same as an extension that is not present.
     */
    inline fun getExtensionIfPresent(message: l_2, extension: n_2): Any? =
        if (message.l(extension)) message.k(extension) else null

    /**
     * Calls message.o(extension) and then looks up extension.d in message.o.a. A descriptor whose
     * q is false throws IllegalArgumentException. An absent field counts as size 0, and an index
     * at or past the size gives null. Otherwise the element passes through extension.a.
     */
    inline fun getRepeatedExtensionElement(message: l_2, extension: n_2, index: Int): Any? {
        message.o(extension)
        val containingTypeImp = message.o
        val fieldMap = containingTypeImp.a
        val descriptor = extension.d
        if (!descriptor.q) {
            throw IllegalArgumentException("getRepeatedField() can only be called on repeated fields.")
        } else {
            val value = fieldMap.get(descriptor)
            val count = if (value == null) 0 else (value as List<*>).size
            // A negative index passes this test and reaches List.get, which throws
            // IndexOutOfBoundsException.
            return if (index < count) {
                message.o(extension)
                if (!descriptor.q) {
                    throw IllegalArgumentException("getRepeatedField() can only be called on repeated fields.")
                } else {
                    val values = fieldMap[descriptor]
                    if (values == null) {
                        throw IndexOutOfBoundsException()
                    } else {
                        val valueElement = (values as List<*>)[index]
                        extension.a(valueElement)
                    }
                }
            } else {
                null
            }
        }
    }

    /**
     * Each name embeds the id's toString between a fixed prefix and extension. captureImageName
     * and captureJsonFileName share the capture-id stem and differ only in their .jpg and .json
     * endings.
     */
    fun captureImageName(id: FolderId): String = "capture-$id.jpg"

    fun noteImageName(id: NoteId): String = "note-$id-enhanced.jpg"

    fun editDrawingFileName(id: TagId): String = "edit-drawing-$id.png"
    fun editImageFileName(id: ResourceId): String = "edit-$id.png"

    fun sheetJsonFileName(id: ItemId): String = "sheet-$id.json"

    fun captureJsonFileName(id: FolderId): String = "capture-$id.json"

    fun ocrJsonFileName(id: ClientId): String = "ocr-$id.json"

    /**
     * Indexes state.o by key through its get operator, with no default applied.
     */
    fun getProvidedValue(state: r1.j_2, key: s_2): Any? =
        state.o[key]
}
