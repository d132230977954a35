/*
 * Collects static helpers on a companion object, beside abstract hooks for setting a node's link
 * and thread and for compare-and-set on fields of a t5.h_2. One database helper copies every
 * noteEditInfo row into new_noteEditInfo with converted text geometry, and another updates one
 * note's layout fields by uuid. The composable functions that take a `changed` argument share one
 * pattern: they build a dirty mask of 3-bit parameter slots, may skip their body when every slot
 * reads unchanged, and store their arguments in the scope from composer.r(). PrimaryButton and
 * SecondaryButton feed StyledButton, and SnackbarHost feeds SnackbarContainer. The remaining
 * helpers merge values into a shared cached map, work out sizes and positions, compare with
 * tolerances, filter lists and wrap flows.
 */
package app.notes.util

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PointF
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.view.View
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.R
import com.quaranix.postit.capture.NoteDetectionResult
import ui.layout.t2_2
import java.io.IOException
import java.util.AbstractCollection
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.NoWhenBranchMatchedException
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlin.math.min

// Members of the FragmentUtils helper bag (FragmentUtils.kt) that wait on classes no file holds
// under their obfuscated names (note-edit-info migration, note layout update, Compose buttons and
// snackbars in decompiled form, concurrent-futures atomic helper, SQLDelight flow mappers, Facebook
// user-data store). Left out of the build; they belong in FragmentUtils if brought back.
abstract class FragmentUtilsRest {

    /**
     * Subclasses decide how the next link and the thread of a t5.g node are written; nothing in
     * this class calls these hooks.
     */
    abstract fun setNext(node: t5.g, next: t5.g?)

    abstract fun setThread(node: t5.g, thread: Thread?)

    /**
     * Each compare-and-set hook takes the expected value and the new value for one field of a
     * t5.h_2 and reports its outcome as a Boolean.
     */
    abstract fun compareAndSetEntry(target: t5.h_2, expect: t5.c_2?, update: t5.c_2?): Boolean

    abstract fun compareAndSetValue(target: t5.h_2, expect: Any?, update: Any?): Boolean

    abstract fun compareAndSetNode(target: t5.h_2, expect: t5.g?, update: t5.g?): Boolean

    companion object {

        /**
         * Copies every row of noteEditInfo into new_noteEditInfo and turns the old relative text
         * fields into absolute values. The insert is prepared once and reused for each row. The
         * use blocks close both the statement and the query cursor, even when a row throws.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun migrateNoteEditInfo(context: Context, db: w4.b_2) {
            // The caveat_bold font is wrapped once, before the loop; its a(text, height) call
            // later gives the stored textSize for each row that has text.
            val caveatScaler: sf.o_2 = sf.b_2(v2.m_2.a(context, R.font.caveat_bold))

            // A single PointF is reused for all rows; each row sets both x and y before a.a_2.D is
            // called, so no value carries over from the previous row.
            val textTopLeft = PointF()
            // There are fourteen placeholders, bound below by 1-based index in the order of this
            // column list.
            val migratedRowStatement = db.e(
                """INSERT INTO new_noteEditInfo(
    noteUuid,
    backgroundColor,
    drawingImageUuid,
    imageUuid,
    text,
    textWidth,
    textHeight,
    textRotation,
    textCenterX,
    textCenterY,
    textColor,
    textSize,
    textAlignment,
    textTypeface
) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"""
            )
            migratedRowStatement.use { _ ->
                db.q(
                    """SELECT
    noteUuid,
    backgroundColor,
    drawingImageUuid,
    imageUuid,
    noteRotationForText,
    text,
    textCenterY,
    textColor,
    textViewHeight
FROM noteEditInfo"""
                ).use {
                    // The column indices follow the SELECT list: 0 is noteUuid and 8 is
                    // textViewHeight.
                    while (it.moveToNext()) {
                        val noteUuid = it.getString(0)
                        // backgroundColor and text are checked with isNull first, so a NULL stays
                        // null instead of being read as a number.
                        val backgroundColor = if (it.isNull(1)) null else it.getInt(1)
                        // noteUuid, drawingImageUuid and imageUuid are later bound with !!, so a
                        // NULL in any of them throws a NullPointerException and ends the
                        // migration.
                        val drawingImageUuid = it.getString(2)
                        val imageUuid = it.getString(3)
                        val noteRotationForText = it.getFloat(4)
                        val text = if (it.isNull(5)) null else it.getString(5)
                        val textCenterY = it.getFloat(6)
                        val textColor = it.getInt(7)
                        val textViewHeight = it.getFloat(8)

                        // a.a_2.z gets the negated noteRotationForText. Its result is bound as
                        // textRotation and is also passed to a.a_2.D together with the text
                        // position.
                        val normalizedCenter = a.a_2.z(-noteRotationForText)
                        // The text centre starts in the middle of the note width and is then rotated
                        // about the point (38.1, 38.1).
                        textTopLeft.x = 38.1f
                        // textCenterY is scaled by 76.2. For example, 0.5 gives y = 38.1, which
                        // equals the fixed x, so the point is then the pivot itself.
                        textTopLeft.y = textCenterY * 76.2f
                        a.a_2.D(textTopLeft, normalizedCenter, 38.1f, 38.1f)

                        // The cast object receives all the bind calls, while the uncast reference
                        // is the one that is run and closed.
                        val statement = migratedRowStatement as w4.g
                        statement.a(1, noteUuid!!)
                        // A present backgroundColor is widened to Long for x; a null one takes the
                        // ?: branch to O(2).
                        backgroundColor?.let { i -> statement.x(2, i.toLong()) }
                            ?: statement.O(2)
                        statement.a(3, drawingImageUuid!!)
                        statement.a(4, imageUuid!!)
                        // A row without text gets fixed values: zero for the sizes, rotation,
                        // position and textColor, plus constant alignment and typeface strings.
                        if (text == null) {
                            statement.O(5)
                            statement.J(0.0, 6)
                            statement.J(0.0, 7)
                            statement.J(0.0, 8)
                            statement.J(0.0, 9)
                            statement.J(0.0, 10)
                            statement.x(11, 0L)
                            statement.J(0.0, 12)
                            statement.a(13, "center")
                            statement.a(14, "")
                        } else {
                            statement.a(5, text)
                            // textWidth is always 76.2, and textHeight is textViewHeight * 76.2;
                            // for example, 0.25 gives 19.05.
                            statement.J(76.2, 6)
                            statement.J(textViewHeight * 76.2, 7)
                            statement.J(normalizedCenter.toDouble(), 8)
                            statement.J(textTopLeft.x.toDouble(), 9)
                            statement.J(textTopLeft.y.toDouble(), 10)
                            statement.x(11, textColor.toLong())
                            // textSize depends on both the text and its scaled height, so two rows
                            // with the same height but different text can get different sizes.
                            statement.J(
                                caveatScaler.a(text, textViewHeight * 76.2f).toDouble(),
                                12
                            )
                            statement.a(13, "center")
                            statement.a(14, "caveat")
                        }
                        // After c() runs for this row, clearBindings() is called on statement.o,
                        // so every row is bound afresh.
                        migratedRowStatement.c()
                        statement.o.clearBindings()
                    }
                }
            }
        }

        /**
         * The infix form of this.w(x.v_2(offset)). Because it is inline, the call adds no extra
         * frame.
         */
        @JvmStatic
        @Suppress("NOTHING_TO_INLINE")
        inline infix fun t0.j_2.withOffset(offset: an.l_2): t0.j_2 = this.w(x.v_2(offset))

        /**
         * Sums two paddings side by side. Left and right come from g8.c_2.n and g8.c_2.m using the
         * layout direction read from the composer, so each side is resolved per direction before
         * the sum. Top (b) and bottom (d) are added as they are; for example, a top of 8 plus 4
         * gives 12.
         */
        @JvmStatic
        fun x.x_2.addPadding(other: x.x_2, composer: i0.y_2): x.x_2 {
            com.quaranix.postit.R(1931240836)
            val layoutDirection = composer.i(androidx.compose.ui.platform.a1_2.k) as g2.j_2
            val left = g8.c_2.n(this, layoutDirection)
            val combinedLeft = g8.c_2.n(other, layoutDirection) + left
            val combinedTop = b + other.b
            val right = g8.c_2.m(this, layoutDirection)
            val combinedRight = g8.c_2.m(other, layoutDirection) + right
            val combinedBottom = d + other.d
            val padding = x.x_2(combinedLeft, combinedTop, combinedRight, combinedBottom)
            composer.p(false)
            return padding
        }

        /**
         * Keeps one c1.p0_2 in the composition and refreshes it on every call. The default width
         * and height are converted to pixels with the current density.
         */
        @JvmStatic
        fun rememberTextBlock(textFormattingParams: c1.e_2, composer: i0.y_2): c1.p0_2 {
            com.quaranix.postit.R(1413834416)
            val defaultWidth = textFormattingParams.b
            val defaultHeight = textFormattingParams.c
            var viewportWidth = textFormattingParams.d
            var viewportHeight = textFormattingParams.e
            val name = textFormattingParams.a
            val tintColor = textFormattingParams.g
            val tintBlendMode = textFormattingParams.h
            val autoMirror = textFormattingParams.i
            val content = g8.c_2.p(composer, 1873274766, b2.b_2(1, textFormattingParams))
            com.quaranix.postit.R(1068590786)
            val density = composer.i(androidx.compose.ui.platform.a1_2.e) as g2.b_2
            val widthPx = density.A(defaultWidth)
            val heightPx = density.A(defaultHeight)
            // A NaN viewport size falls back to the pixel size; for example, a NaN viewportWidth
            // with widthPx 48 gives 48.
            if (viewportWidth.isNaN()) {
                viewportWidth = widthPx
            }
            if (viewportHeight.isNaN()) {
                viewportHeight = heightPx
            }
            val color = y0.p_2(tintColor)
            val blendMode = y0.i_2(tintBlendMode)
            com.quaranix.postit.R(511388516)
            // The filter is rebuilt only when `changed` is true for the tint colour or the blend
            // mode, or when the slot read through composer.y() still holds i0.i_2.a; otherwise the
            // stored filter is reused.
            val changed = composer.e(color) or composer.e(blendMode)
            var cachedFilter = composer.y()
            val empty = i0.i_2.a
            if (changed || cachedFilter === empty) {
                // A tint equal to y0.p_2.h stores a null filter. Otherwise API 29 and above build
                // it through y0.j_2.a.a, while older versions build a PorterDuffColorFilter from
                // the converted colour and mode.
                cachedFilter = if (!y0.p_2.c(tintColor, y0.p_2.h)) {
                    val filter: ColorFilter = if (Build.VERSION.SDK_INT >= 29) {
                        y0.j_2.a.a(tintColor, tintBlendMode)
                    } else {
                        PorterDuffColorFilter(y0.w_2.p(tintColor), y0.b_2.b(tintBlendMode))
                    }
                    y0.q_2(filter)
                } else {
                    null
                }
                composer.d0(cachedFilter)
            }
            composer.p(false)
            val colorFilter = cachedFilter as y0.q_2?
            com.quaranix.postit.R(-492369756)
            // The c1.p0_2 is created only while the slot is empty; later compositions reuse the
            // same instance.
            var cachedPainter = composer.y()
            if (cachedPainter === empty) {
                cachedPainter = c1.p0_2()
                composer.d0(cachedPainter)
            }
            composer.p(false)
            val textBlock = cachedPainter as c1.p0_2
            val size = oc.b_2.b(widthPx, heightPx)
            // These assignments run on every call, so a reused block always holds the current
            // size, autoMirror and filter.
            textBlock.d.value = x0.f_2(size)
            textBlock.e.value = autoMirror
            textBlock.f.f.value = colorFilter
            // a(...) receives the resolved viewport size, which may be the NaN fallback, and the
            // content lambda built from the parameters.
            textBlock.a(name, viewportWidth, viewportHeight, content, composer, 35840)
            composer.p(false)
            composer.p(false)
            return textBlock
        }

        /**
         * Ordinal 0 always gives 1. Ordinal 1 gives the smaller of the two component ratios; for
         * example, from (200, 100) into (100, 100) gives min(0.5, 1.0) = 0.5. A zero component in
         * fromSize yields an infinite or NaN Float rather than throwing.
         */
        @JvmStatic
        fun zf.h_2.getFitScale(fromSize: nk.n_2, toSize: nk.n_2): Float {
            return when (ordinal) {
                0 ->
                    1.0f
                1 -> {
                    val to = toSize.p
                    val from = fromSize.p
                    min(to.o / from.o, to.p / from.p)
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }

        /** Hashes the supplied values and merges them into the cached user data. */
        @JvmStatic
        fun mergeIntoPreferences(parametersMap: HashMap<String, String>) {
            // The ConcurrentHashMap in e8.u_2.e is shared state: it is read, changed and
            // serialized here.
            val cachedRestrictiveDataSettings: ConcurrentHashMap<String, String> =
                e8.u_2.e
            val userDataStore = e8.u_2.a
            // When w8.a_2.b returns true for the class, nothing is merged. Any Throwable inside is
            // passed to w8.a_2.a instead of reaching the caller.
            if (w8.a_2.b(e8.u_2::class.java)) {
                return
            }
            try {
                // If e8.u_2.c.get() is false, userDataStore.b() runs before any value is merged.
                if (!e8.u_2.c.get()) {
                    userDataStore.b()
                }
                for ((key, oldValue) in parametersMap) {
                    // The trim removes leading and trailing characters up to ' ' (control
                    // characters and space). The value then passes through userDataStore.c and
                    // r8.w_2.N before it is compared.
                    var newValue = oldValue.trim { it <= ' ' }
                    newValue = r8.w_2.N(userDataStore.c(key, newValue))
                    // Each key holds a comma-separated list. A value already in that list is
                    // skipped, and an unknown key starts a list with this value alone.
                    if (cachedRestrictiveDataSettings.containsKey(key)) {
                        val currentValue: String? =
                            cachedRestrictiveDataSettings[key]
                        val oldValues = currentValue?.split(",".toRegex())?.toTypedArray() ?: arrayOf()
                        val oldValuesSet = mutableSetOf(*oldValues)
                        if (oldValuesSet.contains(newValue)) {
                            continue
                        }
                        val result = StringBuilder()
                        // With five or more stored values, the first is dropped and values 1 to 4
                        // are kept; for example, a,b,c,d,e plus f becomes b,c,d,e,f. With fewer
                        // values, ",new" is appended.
                        if (oldValues.isEmpty()) {
                            result.append(newValue)
                        } else if (oldValues.size >= 5) {
                            // Keep only the most recent values and append the new one
                            for (i in 1 until 5) {
                                result.append(oldValues[i]).append(",")
                            }
                            result.append(newValue)
                            oldValuesSet.remove(oldValues[0])
                        } else {
                            result.append(currentValue).append(",").append(newValue)
                        }
                        cachedRestrictiveDataSettings[key] = result.toString()
                    } else {
                        cachedRestrictiveDataSettings[key] = newValue
                    }
                }
                // The whole map is serialized after the loop and handed to the executor from
                // d8.n_2.c() as an e8.t_2 task. A Throwable from that hand-off goes to w8.a_2.a
                // with the store.
                val serialized = r8.w_2.J(cachedRestrictiveDataSettings)
                if (w8.a_2.b(userDataStore)) {
                    return
                }
                try {
                    d8.n_2.c().execute(e8.t_2(serialized, 0))
                } catch (e: Throwable) {
                    w8.a_2.a(userDataStore, e)
                }
            } catch (e: Throwable) {
                w8.a_2.a(e8.u_2::class.java, e)
            }
        }

        /**
         * Wraps this w5.c_2 in an lk.p_2 that is built around androidx.lifecycle.n0_2 with kind
         * 25.
         */
        @JvmStatic
        fun w5.c_2.buildFlow(): lk.p_2 =
            lk.p_2(androidx.lifecycle.n0_2(25, this, null))

        /**
         * Updates the six layout fields of the note row whose uuid equals state.a. The seven
         * placeholders are filled by wk.f1_2 in SET order and then uuid.
         */
        @JvmStatic
        fun wk.y1_2.updateNoteLayout(state: ah.d0_2) {
            val groupIndex = state.d
            val centerX = state.e
            val centerY = state.f
            val layoutIndex = state.j
            val layoutZOrder = state.k
            val layoutRotation = state.l
            val uuid = state.a
            (o as z5.f_2).I(
                -871388739,
                """UPDATE note
SET
    groupIndex = ?,
    centerX = ?,
    centerY = ?,
    layoutIndex = ?,
    layoutZOrder = ?,
    layoutRotation = ?
WHERE uuid = ?""",
                7,
                wk.f1_2(this, groupIndex, centerX, centerY, layoutIndex, layoutZOrder, layoutRotation, uuid),
            )
            // J0 receives the same integer key as I, along with wk.g(28).
            J0(-871388739, wk.g(28))
        }

        /**
         * Variant ordinal 0 renders through ViewGeometry.a and ordinal 1 through ViewGeometry.c,
         * both with the text as content. Any other ordinal closes its group and then throws
         * NoWhenBranchMatchedException.
         */
        @JvmStatic
        fun StyledButton(
            onClick: an.a_2,
            variant: mg.a_2,
            modifier: t0.j_2?,
            text: an.p_2,
            composer: i0.y_2,
            changed: Int,
        ) {
            composer.S(1998738783)
            // dirty has one 3-bit slot per parameter (masks 0x6, 0x30, 0x180 and 0xc00). A slot
            // the caller left at 0 becomes 4 when composer.e reports a change and 2 otherwise;
            // variant is checked through composer.c on its ordinal.
            var dirty = if ((changed and 6) == 0) (if (composer.e(onClick)) 4 else 2) or changed else changed
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.c(variant.ordinal)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (composer.e(modifier)) 256 else 128)
            }
            if ((changed and 0xc00) == 0) {
                dirty = dirty or (if (composer.e(text)) 2048 else 1024)
            }
            // 0x493 selects the low bit plus one bit from each slot. It equals 1170 only when all
            // four slots read 2 (2+16+128+1024) and the low bit is clear; only then, and if
            // composer.w() is true, composer.L() replaces the body.
            if ((dirty and 0x493) == 1170 && composer.w()) {
                composer.L()
            } else {
                when (variant.ordinal) {
                    0 -> {
                        com.quaranix.postit.R(937596483)
                        ViewGeometry.a(
                            onClick, modifier, false, null, null, null, null, null,
                            g8.c_2.p(composer, 1041018103, mg.b_2(text, 0)), composer,
                            (dirty and 0xe) or 0x30000000 or ((dirty shr 3) and 0x70), 508
                        )
                        composer.p(false)
                    }
                    1 -> {
                        com.quaranix.postit.R(937599079)
                        ViewGeometry.c(
                            onClick, modifier, null,
                            g8.c_2.p(composer, 1632377281, mg.b_2(text, 1)), composer,
                            0x30000000 or (dirty and 0xe) or ((dirty shr 3) and 0x70), 508
                        )
                        composer.p(false)
                    }
                    else -> {
                        com.quaranix.postit.R(937594807)
                        composer.p(false)
                        throw NoWhenBranchMatchedException()
                    }
                }
            }
            // When composer.r() returns a scope, its d is set to a cj.o_2 holding the same
            // arguments and the original `changed`.
            val scope = composer.r()
            if (scope != null) {
                scope.d = cj.o_2(onClick, variant, modifier, text, changed, 2)
            }
        }

        /**
         * Shows up to three optional texts: a null text is left out rather than drawn empty.
         */
        @JvmStatic
        fun LabelledTexts(
            topText: an.p_2?,
            middleText: an.p_2?,
            bottomText: an.p_2?,
            composer: i0.y_2,
            changed: Int,
        ) {
            composer.S(-1592734746)
            var dirty = if ((changed and 6) == 0) (if (composer.e(topText)) 4 else 2) or changed else changed
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.e(middleText)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (composer.e(bottomText)) 256 else 128)
            }
            // 146 is 2+16+128, meaning all three text slots read unchanged.
            if ((dirty and 0x93) == 146 && composer.w()) {
                composer.L()
            } else {
                val padding = 16f
                val bottomPadding = 8f
                // g8.c_2.H gets the padding values 16, 16, 16 and 8.
                val modifier = g8.c_2.H(t0.h_2.o, padding, padding, padding, bottomPadding)
                com.quaranix.postit.R(-1323940314)
                val density = composer.i(androidx.compose.ui.platform.a1_2.e) as g2.b_2
                val layoutDirection = composer.i(androidx.compose.ui.platform.a1_2.k) as g2.j_2
                val viewConfiguration =
                    composer.i(androidx.compose.ui.platform.a1_2.o) as androidx.compose.ui.platform.z1_2
                val nodeFactory = o1.b_2.b
                val skippableContent = tb.b_2.x(modifier)
                composer.U()
                if (composer.K) {
                    composer.j(nodeFactory)
                } else {
                    composer.f0()
                }
                composer.x = false
                i0.z_2.J(o1.b_2.e, composer, mg.d_2.a)
                i0.z_2.J(o1.b_2.d, composer, density)
                i0.z_2.J(o1.b_2.f, composer, layoutDirection)
                skippableContent.invoke(me.i_2.i(composer, viewConfiguration, o1.b_2.g, composer), composer, 0)
                com.quaranix.postit.R(2058660585)
                com.quaranix.postit.R(413433247)
                // The top text uses a copy of the t2_2.a style with y1.o_2.v. The middle and
                // bottom texts share a copy whose second argument is d() of the f0.f_2.a value.
                if (topText != null) {
                    t2_2.a(
                        t1.s_2.a(composer.i(t2_2.a) as t1.s_2, 0L, y1.o_2.v, null, null, 0L, 262139),
                        g8.c_2.p(composer, -1031356759, cj.v_2(topText, 2)), composer, 48
                    )
                }
                composer.p(false)
                com.quaranix.postit.R(413446051)
                if (middleText != null) {
                    t2_2.a(
                        t1.s_2.a(
                            composer.i(t2_2.a) as t1.s_2, (composer.i(f0.f_2.a) as f0.d_2).d(),
                            null, null, null, 0L, 262142
                        ),
                        g8.c_2.p(composer, -1139712992, cj.v_2(middleText, 3)), composer, 48
                    )
                }
                composer.p(false)
                com.quaranix.postit.R(413460021)
                if (bottomText != null) {
                    t2_2.a(
                        t1.s_2.a(
                            composer.i(t2_2.a) as t1.s_2, (composer.i(f0.f_2.a) as f0.d_2).d(),
                            null, null, null, 0L, 262142
                        ),
                        g8.c_2.p(composer, 23868193, cj.v_2(bottomText, 4)), composer, 48
                    )
                }
                eg.b_2.t(composer, false, false, true, false)
            }
            val scope = composer.r()
            if (scope != null) {
                // The restart scope stores the three texts and the original `changed`.
                scope.d = bh.g(topText, middleText, bottomText, changed, 3)
            }
        }

        @JvmStatic
        fun SnackbarContainer(
            modifier: t0.j_2?,
            content: an.q_2?,
            composer: i0.y_2,
            changed: Int,
        ) {
            composer.S(2036134589)
            var dirty = if ((changed and 0xe) == 0) (if (composer.e(null)) 4 else 2) or changed else changed
            if ((changed and 0x70) == 0) {
                dirty = dirty or (if (composer.e(modifier)) 32 else 16)
            }
            if ((changed and 0x380) == 0) {
                dirty = dirty or (if (composer.e(content)) 256 else 128)
            }
            // 0x2db with 146 means the three slots all read 2 and the low bit is clear.
            if ((dirty and 0x2db) == 146 && composer.w()) {
                composer.L()
            } else {
                com.quaranix.postit.R(-492369756)
                // An f0.j0_2 is created once, with a fresh key object and an empty item list, and
                // is then kept in the composition.
                var remembered = composer.y()
                if (remembered === i0.i_2.a) {
                    val newState = f0.j0_2()
                    remembered = newState
                    newState.a = Any()
                    newState.b = ArrayList()
                    composer.d0(remembered)
                }
                composer.p(false)
                val state = remembered as f0.j0_2
                val currentKey = state.a
                val items = state.b
                // state.a is non-null only right after creation, so this rebuild runs once. It
                // clears state.a and refills items with one f0.i0_2 per key from nm.p_2.h0; a
                // non-null key throws ClassCastException.
                if (null != currentKey) {
                    state.a = null
                    val keys = items.map { _ -> null as Any? }.toMutableList()
                    if (!keys.contains(null)) {
                        keys.add(null)
                    }
                    items.clear()
                    for (key in nm.p_2.h0(keys) as ArrayList<*>) {
                        if (key != null) {
                            throw ClassCastException()
                        }
                        items.add(f0.i0_2(g8.c_2.p(composer, -94104314, c2.c_2(keys, 1, state))))
                    }
                }
                com.quaranix.postit.R(733328855)
                val measurePolicy = x.j_2.c(t0.a_2.o, false, composer)
                com.quaranix.postit.R(-1323940314)
                val density = composer.i(androidx.compose.ui.platform.a1_2.e) as g2.b_2
                val layoutDirection = composer.i(androidx.compose.ui.platform.a1_2.k) as g2.j_2
                val viewConfiguration =
                    composer.i(androidx.compose.ui.platform.a1_2.o) as androidx.compose.ui.platform.z1_2
                val nodeFactory = o1.b_2.b
                val skippableContent = tb.b_2.x(modifier)
                composer.U()
                if (composer.K) {
                    composer.j(nodeFactory)
                } else {
                    composer.f0()
                }
                composer.x = false
                i0.z_2.J(o1.b_2.e, composer, measurePolicy)
                i0.z_2.J(o1.b_2.d, composer, density)
                i0.z_2.J(o1.b_2.f, composer, layoutDirection)
                skippableContent.invoke(me.i_2.i(composer, viewConfiguration, o1.b_2.g, composer), composer, 0)
                com.quaranix.postit.R(2058660585)
                com.quaranix.postit.R(-2137368960)
                com.quaranix.postit.R(-1788016521)
                // A recompose scope must exist, otherwise an IllegalStateException is thrown. The
                // scope gets its low bit set in a and is stored in state.c.
                val recomposeScope = composer.u()
                    ?: throw IllegalStateException("no recompose scope found")
                recomposeScope.a = recomposeScope.a or 1
                state.c = recomposeScope
                val size = items.size
                // Each stored item's lambda is invoked between composer.M and composer.p(false),
                // and receives content and the dirty flags through f0.r1_2.
                for (index in 0 until size) {
                    val item = items[index] as f0.i0_2
                    val itemContent = item.a
                    composer.M(-208579897, null, null, false)
                    itemContent.invoke(g8.c_2.p(composer, 2041982076, f0.r1_2(content, dirty, 0)), composer, 6)
                    composer.p(false)
                }
                eg.b_2.t(composer, false, false, false, true)
                composer.p(false)
                composer.p(false)
            }
            val scope = composer.r() ?: return
            scope.d = f0.y0_2(modifier, content, changed, 3)
        }

        /**
         * In the composing path the modifier given to StyledButton is always t0.h_2.o. The
         * modifier parameter reaches the restart scope only when the body is skipped.
         */
        @JvmStatic
        fun PrimaryButton(
            changed: Int,
            onClick: an.a_2,
            text: an.p_2,
            composer: i0.y_2,
            modifier: t0.j_2?,
        ) {
            composer.S(1046093250)
            // The second slot is forced to 0x30, so only onClick's slot depends on composer.e
            // here.
            val dirty = (if ((changed and 6) == 0) (if (composer.e(onClick)) 4 else 2) or changed else changed) or 0x30
            val actualModifier: t0.j_2?
            if ((dirty and 0x93) == 146 && composer.w()) {
                composer.L()
                actualModifier = modifier
            } else {
                val variant = mg.a_2.Primary
                actualModifier = t0.h_2.o
                // 0xdb0 fills the variant, modifier and text slots of StyledButton, so its checks
                // on those three are skipped and only onClick's slot comes from dirty.
                StyledButton(onClick, variant, actualModifier, text, composer, (dirty and 0xe) or 0xdb0)
            }
            val scope = composer.r()
            if (scope != null) {
                scope.d = bh.g(onClick, actualModifier, text, changed, 2)
            }
        }

        /**
         * Walks the children of layoutNode. A c1.r0_2 child is drawn through ea.f_2.c, and a
         * c1.j0_2 child through ea.f_2.a with a nested content lambda that carries the same
         * overrides. Any other child kind only gets a group opened and closed.
         */
        @JvmStatic
        fun renderContent(
            layoutNode: c1.j0_2,
            symbolScaleFactorOverrides: Map<String, c1.i0_2>?,
            composer: i0.y_2,
            changed: Int,
            defaults: Int,
        ) {
            composer.S(-446179233)
            val dirty = changed or (if (composer.e(layoutNode)) 4 else 2)
            // A set `defaults and 2` marks the overrides as omitted. They then become emptyMap(),
            // unless the low bit of changed is set and composer.v() is false, in which case the
            // passed value is kept.
            val overridesDefault = defaults and 2
            val overrides: Map<String, c1.i0_2>?
            if (overridesDefault == 2 &&
                ((if (overridesDefault != 0) dirty or 0x10 else dirty) and 0x5b) == 18 &&
                composer.w()
            ) {
                composer.L()
                overrides = symbolScaleFactorOverrides
            } else {
                composer.N()
                overrides = if ((changed and 1) != 0 && !composer.v()) {
                    composer.L()
                    symbolScaleFactorOverrides
                } else if (overridesDefault != 0) {
                    emptyMap()
                } else {
                    symbolScaleFactorOverrides
                }
                composer.q()
                for (childLayoutNode in layoutNode.x) {
                    when (childLayoutNode) {
                        is c1.r0_2 -> {
                            com.quaranix.postit.R(-326285835)
                            val name = childLayoutNode.o
                            // overrides must be non-null here, because !! throws a
                            // NullPointerException when null is passed explicitly.
                            overrides!![name]
                            ea.f_2.c(
                                childLayoutNode.p, childLayoutNode.q, name, childLayoutNode.r,
                                childLayoutNode.s, childLayoutNode.t, childLayoutNode.u, childLayoutNode.v,
                                childLayoutNode.w, childLayoutNode.x, childLayoutNode.y, childLayoutNode.z,
                                childLayoutNode.A, childLayoutNode.B, composer, 8
                            )
                            composer.p(false)
                        }
                        is c1.j0_2 -> {
                            com.quaranix.postit.R(-326283977)
                            overrides!![childLayoutNode.o]
                            ea.f_2.a(
                                childLayoutNode.o, childLayoutNode.p, childLayoutNode.q, childLayoutNode.r,
                                childLayoutNode.s, childLayoutNode.t, childLayoutNode.u, childLayoutNode.v,
                                childLayoutNode.w,
                                g8.c_2.p(composer, 1450046638, c1.o0_2(childLayoutNode, 1, overrides)),
                                composer, 939524096
                            )
                            composer.p(false)
                        }
                        else -> {
                            com.quaranix.postit.R(-326282507)
                            composer.p(false)
                        }
                    }
                }
            }
            // The restart scope keeps the resolved overrides, not the argument as it was passed.
            val scope = composer.r() ?: return
            scope.d = c1.q0_2(layoutNode, overrides, changed, defaults, 0)
        }

        /**
         * When `defaults and 2` marks the modifier as omitted, its slot is forced to 0x30 and the
         * modifier becomes t0.h_2.o.
         */
        @JvmStatic
        fun SecondaryButton(
            onClick: an.a_2,
            modifier: t0.j_2?,
            text: an.p_2,
            composer: i0.y_2,
            changed: Int,
            defaults: Int,
        ) {
            composer.S(-2114945520)
            var dirty = if ((changed and 6) == 0) (if (composer.e(onClick)) 4 else 2) or changed else changed
            val modifierDefault = defaults and 2
            if (modifierDefault != 0) {
                dirty = dirty or 0x30
            } else if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.e(modifier)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (composer.e(text)) 256 else 128)
            }
            val actualModifier: t0.j_2?
            if ((dirty and 0x93) == 146 && composer.w()) {
                composer.L()
                actualModifier = modifier
            } else {
                actualModifier = if (modifierDefault != 0) t0.h_2.o else modifier
                val variant = mg.a_2.Secondary
                // Shifting left by 3 moves the modifier and text slots up one position to match
                // StyledButton, where variant takes the second slot; for example, a modifier slot
                // of 16 becomes 128.
                val shifted = dirty shl 3
                StyledButton(
                    onClick, variant, actualModifier, text, composer,
                    (dirty and 0xe) or 0x30 or (shifted and 0x380) or (shifted and 0x1c00)
                )
            }
            val scope = composer.r()
            if (scope != null) {
                scope.d = cj.c_2(onClick, actualModifier, text, changed, defaults)
            }
        }

        /**
         * The modifier and snackbar slots are forced by 0x1b0. In the composing path the content
         * is always f0.j_2.a and the modifier is always t0.h_2.o; an effect built from bi.d0_2 and
         * the accessibility manager is registered through i0.z_2.e.
         */
        @JvmStatic
        fun SnackbarHost(
            hostState: f0.s1_2,
            modifier: t0.j_2?,
            snackbar: an.q_2?,
            composer: i0.y_2,
            changed: Int,
        ) {
            val currentSnackbarData = hostState.a
            composer.S(431012348)
            val dirty = (if ((changed and 0xe) == 0) (if (composer.e(hostState)) 4 else 2) or changed else changed) or 0x1b0
            var content = snackbar
            val actualModifier: t0.j_2?
            if ((dirty and 0x2db) == 146 && composer.w()) {
                composer.L()
                actualModifier = modifier
            } else {
                content = f0.j_2.a
                // The body goes on only while currentSnackbarData.value is null; a non-null value
                // throws ClassCastException, both before and after the effect is registered.
                if (currentSnackbarData.value != null) {
                    throw ClassCastException()
                }
                val accessibilityManager =
                    composer.i(androidx.compose.ui.platform.a1_2.a) as androidx.compose.ui.platform.h_2
                i0.z_2.e(bi.d0_2(4, accessibilityManager, null), composer, null)
                if (currentSnackbarData.value != null) {
                    throw ClassCastException()
                }
                val defaultModifier = t0.h_2.o
                // dirty and 0x3f0 passes the modifier and content slots on, while the first slot
                // of SnackbarContainer stays 0 and is checked there.
                SnackbarContainer(defaultModifier, content, composer, dirty and 0x3f0)
                actualModifier = defaultModifier
            }
            val finalContent = content
            val scope = composer.r() ?: return
            scope.d = androidx.compose.ui.platform.z0_2(hostState, actualModifier, finalContent, changed, 3)
        }

        /**
         * Calculate the average of max length among the quadrilaterals of [result]
         * scaled by the larger of [scaleX] and [scaleY].
         */
        @JvmStatic
        fun averageQuadSize(result: NoteDetectionResult, scaleX: Int, scaleY: Int): Float {
            // Having no quadrilaterals returns 0, which also keeps the final division from using a
            // zero count.
            if (result.p.isEmpty()) {
                return 0.0f
            }
            val maxScale = max(scaleX, scaleY)
            var sum = 0.0
            for (quadrilateral in result.p) {
                val corners = quadrilateral.p
                e8.n_2.k(corners.o, corners.p)
                // e8.n_2.k is applied to the four consecutive corner pairs (o-p, p-q, q-r, r-o),
                // and the largest result is kept. For example, results of 3, 4, 3 and 4 with
                // scales 2 and 5 add 4 * 5 = 20.
                val firstPairMax = max(e8.n_2.k(corners.o, corners.p), e8.n_2.k(corners.p, corners.q))
                val secondPairMax = max(e8.n_2.k(corners.q, corners.r), e8.n_2.k(corners.r, corners.o))
                val maxLength = max(firstPairMax, secondPairMax)
                sum += maxLength.toDouble() * maxScale
            }
            // The sum is divided by the number of quadrilaterals, so the result is a mean per
            // quadrilateral.
            return (sum / result.p.size).toFloat()
        }

        /** Calculate and layout the view at the corresponding position  */
        @JvmStatic
        fun layoutViewAt(view: View, transform: o1.t_2) {
            // The top-left corner comes from the box that r5.f_2.z derives from transform.M, and
            // cn.a_2.G turns each coordinate into an Int for layout(). The view must already be
            // measured, because measuredWidth and measuredHeight set the right and bottom edges.
            val drawnBoundingBox = r5.f_2.z(transform.M)
            val x = cn.a_2.G(x0.c_2.b(drawnBoundingBox))
            val y = cn.a_2.G(x0.c_2.c(drawnBoundingBox))
            view.layout(x, y, view.measuredWidth + x, view.measuredHeight + y)
        }

        @JvmStatic
        fun w5.c_2.executeWith(action: an.l_2) {
            // Passes b an al.a_2 that wraps this and action with kind 0.
            b(al.a_2(this, 0, action))
        }

        @JvmStatic
        fun isApproximatelyEqual(first: qi.h_2?, second: qi.h_2?): Boolean {
            // Two non-null values match when a_3, b, c, i and j are equal, and d, e, g and k agree
            // within 0.1 through w7.h_2.c. f uses 0.1 degrees converted to radians, about
            // 0.001745.
            if (first != null && second != null) {
                return first.a_3 == second.a_3 && first.b == second.b && first.c == second.c &&
                    w7.h_2.c(first.d, second.d, 0.1f) && w7.h_2.c(first.e, second.e, 0.1f) &&
                    w7.h_2.c(first.f, second.f, Math.toRadians(0.1f.toDouble()).toFloat()) &&
                    w7.h_2.c(first.g, second.g, 0.1f) &&
                    first.i == second.i && first.j == second.j && w7.h_2.c(first.k, second.k, 0.1f)
            }
            // If either value is null, the two match only when both are null.
            return second == first
        }

        @JvmStatic
        fun withoutNullElements(list: ArrayList<*>): pp.f_2 {
            val result = pp.f_2()
            for (element in list) {
                // An element that is not a zo.n_2 throws ClassCastException. Elements that are
                // null or are the zo.m_2.b instance are dropped, and the rest keep their order.
                val item = element as zo.n_2?
                if (item != null && item !== zo.m_2.b) {
                    result.add(element)
                }
            }
            return result
        }

        /**
         * The three wrappers differ only in the kind number given to y5.d_2 with the flow and
         * context: 0 here, 1 in mapOne and 2 in mapOneOrNull.
         */
        @JvmStatic
        fun mapAll(flow: lk.p_2, context: CoroutineContext): y5.d_2 {
            return y5.d_2(flow, context, 0)
        }

        @JvmStatic
        fun mapOne(flow: lk.p_2, context: CoroutineContext): y5.d_2 {
            return y5.d_2(flow, context, 1)
        }

        @JvmStatic
        fun mapOneOrNull(flow: lk.p_2, context: CoroutineContext): y5.d_2 {
            return y5.d_2(flow, context, 2)
        }
    }
}
