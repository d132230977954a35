/*
 * Packs many unrelated roles into one class: each constructor picks a kind code and fills two
 * untyped slots, and each method casts those slots to the types its own role needs, so a method
 * only works on an instance built by the matching constructor. The roles include a polynomial with
 * highest-degree-first coefficients that can be added, scaled, evaluated and printed. Others are a
 * strong bitmap cache that sends oversized bitmaps to a weak cache and trims on level signals, a
 * span array kept in step with item inserts and removals, a per-thread value map replaced under a
 * lock, and a string lookup by resource name. Many overrides serve a type checker, mostly by
 * delegating to hp.g with this instance as context, and others load annotations from protos
 * through a protocol's extension fields and a shared deserializer. decode binarises the luminance
 * bytes that d0 copies into a frame holder, then hands any text read from them to a callback.
 */
package app.core

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.platform.l0_2
import androidx.emoji.widget.EmojiExtractEditText
import androidx.recyclerview.widget.p1
import androidx.work.impl.WorkDatabase_Impl
import app.library.h0_2
import com.google.android.gms.internal.measurement.ResourceUtils
import com.google.zxing.ReaderException
import com.quaranix.postit.R
import app.cards.query.w_2
import g3.q1_2
import gp.e0_2
import gp.j0_2
import gp.k0_2
import gp.n0_2
import gp.x0_2
import gp.y0_2
import gp.z_2
import app.camera.m0_2
import app.camera.o0_2
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference
import ko.a0_2
import ko.a1_2
import ko.i0_2
import ko.s0_2
import model.Note
import app.board.layout.NoteGroup
import app.measurement.g0
import app.measurement.u3_2
import o1.d0_2
import p0.c_2
import pn.r0_2
import t.f_2

class MultiRoleHolder : cp.a_2, cp.c_2, m0_2, j6.g, hp.b_2, g3.v_2 {
    /**
     * Role code fixed by the constructor and read by toString; the constructors shown use 0, 1, 5,
     * 6, 8, 10, 11, 12, 15, 17, 19, 20, 23, 24, 25, 26 and the companion constants POLYNOMIAL (4)
     * and mapID (16), while two constructors take it from the caller.
     */
    @JvmField
    val kind: Int

    /**
     * First untyped slot, whose type depends on kind: the field for polynomials, the span
     * IntArray, the AtomicReference for per-thread values, the protocol for annotation loading,
     * the weak cache for bitmaps, and so on. Methods cast it without checking kind, so calling a
     * method of another role throws on the cast.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second untyped slot: coefficient array, item list, lock object, strong cache, deserializer
     * or node set depending on kind; clear sets it to null.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * A marker passes only when it is a to.a_2 instance.
     */
    override fun A(marker: jp.c_2): Boolean {
        return marker is to.a_2
    }

    override fun A0(first: jp.e_2, second: jp.e_2): Boolean {
        return hp.g.w(first, second)
    }

    /**
     * Returns false when hp.g.h finds no simple type; otherwise the answer is whether hp.g.f finds
     * something for that simple type.
     */
    override fun B(type: jp.d_2): Boolean {
        val z = hp.g.h(type) ?: return false
        return hp.g.f(z) != null
    }

    override fun B0(typeConstructor: jp.h_2): Boolean {
        return hp.g.D(typeConstructor)
    }

    override fun C(typeConstructor: jp.h_2): Boolean {
        return hp.g.A(typeConstructor)
    }

    /**
     * Same shape as B, but the second step goes through K0 with this instance as context.
     */
    override fun C0(type: jp.e_2): Boolean {
        val z = hp.g.h(type) ?: return false
        return K0(z) != null
    }

    override fun D(type: jp.d_2, index: Int): n0_2? {
        return hp.g.p(type, index)
    }

    override fun D0(type: jp.d_2): x0_2 {
        return hp.g.P(type)
    }

    override fun E(type: jp.e_2): Boolean {
        return hp.g.D(hp.g.V(type))
    }

    /**
     * Looks the key up in the strong cache held in secondary; on a hit, the entry's a and b fields
     * are copied into a new j6.b_2, and a miss gives null.
     */
    override fun E0(key: j6.a_2): j6.b_2? {
        val value = (secondary as j6.e_2).c(key) as j6.d_2? ?: return null
        return j6.b_2(value.a, value.b)
    }

    override fun F(v: View, q1: q1_2): q1_2 {
        // Forwards to the four-argument function in primary with the view, q1 and secondary, and
        // casts its result back to q1_2.
        return (primary as an.q_2<Any?, Any?, Any?, Any?>).invoke(v, q1, secondary as v7.c_2) as q1_2
    }

    /**
     * Passes -1 to h on the strong cache; z0 calls this for levels of 40 and above.
     */
    override fun F0() {
        (secondary as j6.e_2).h(-1)
    }

    override fun G(type: gp.v_2): z_2? {
        return hp.g.h(type)
    }

    /**
     * True exactly when e(key) on the strong cache returns non-null; y calls the same e before it
     * forwards an oversized bitmap.
     */
    override fun G0(key: j6.a_2): Boolean {
        return (secondary as j6.e_2).e(key) != null
    }

    override fun H(marker: jp.c_2): hp.i_2 {
        return hp.g.W(marker)
    }

    override fun H0(marker: jp.c_2): Boolean {
        return hp.g.J(marker)
    }

    override fun I(type: jp.e_2): k0_2 {
        return hp.g.V(type)
    }

    /**
     * Sizes the frame holder from the reader, so the width and height checks in d0 pass for images
     * from this reader.
     */
    override fun I0(reader: ImageReader): Any {
        return o0_2(reader.width, reader.height)
    }

    override fun J(typeConstructor: jp.h_2, index: Int): r0_2 {
        return hp.g.q(typeConstructor, index)
    }

    override fun J0(typeConstructor: jp.h_2): Boolean {
        return hp.g.x(typeConstructor)
    }

    override fun K(flexibleType: gp.p_2): z_2 {
        return hp.g.X(flexibleType)
    }

    /**
     * When f finds nothing, type must itself be a jp.f_2 or the cast throws ClassCastException;
     * the chosen type then goes to hp.g.e with this context.
     */
    override fun K0(type: jp.e_2): jp.c_2? {
        val f = hp.g.f(type)
        return hp.g.e(this, f?.p ?: type as jp.f_2)
    }

    override fun L(type: jp.d_2): jp.d_2 {
        return hp.g.Z(this, type)
    }

    /**
     * check throws IllegalStateException unless node.w() is true; removeNode has the same
     * precondition.
     */
    fun addNode(node: o1.t_2) {
        check(node.w())
        (secondary as o1.n0_2).add(node)
    }

    override fun M(typeConstructor: jp.h_2): Int {
        return hp.g.Q(typeConstructor)
    }

    /**
     * Both polynomials must hold equal field objects or require throws IllegalArgumentException
     * with the message below. A zero operand returns the other operand itself, not a copy.
     */
    fun addOrSubtract(other: MultiRoleHolder): MultiRoleHolder {
        require(this.primary as bf.a_2 == other.primary as bf.a_2) {
            "GenericGFPolys do not have same GenericGF field"
        }
        if (isZero()) {
            return other
        }
        if (other.isZero()) {
            return this
        }

        // Coefficients are stored highest degree first, so the shorter array lines up with the
        // tail of the longer one. Example: [1,2,3] and [4,5] give lengthDiff 1 and a copied head
        // [1], then 4 xor 2 = 6 and 5 xor 3 = 6, so the result is [1,6,6].
        var smallerCoefficients = this.secondary as IntArray
        var largerCoefficients = other.secondary as IntArray
        if (smallerCoefficients.size > largerCoefficients.size) {
            val temp = smallerCoefficients
            smallerCoefficients = largerCoefficients
            largerCoefficients = temp
        }
        val sumDiff = IntArray(largerCoefficients.size)
        val lengthDiff = largerCoefficients.size - smallerCoefficients.size
        // Copy high-order terms only found in higher-degree polynomial's coefficients
        System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff)

        for (i in lengthDiff until largerCoefficients.size) {
            // The same xor yields both the sum and the difference, which is why one method serves
            // for both.
            sumDiff[i] = smallerCoefficients[i - lengthDiff] xor largerCoefficients[i]
        }

        // The constructor strips leading zeros, so operands that cancel at the top come out with a
        // lower degree: [3,1] and [3,2] give [0,3], stored as [3].
        return MultiRoleHolder(this.primary as bf.a_2, sumDiff)
    }

    /**
     * Maps over an empty list, so the result is always empty and deserializeAnnotation is never
     * called here; b0 behaves the same way.
     */
    override fun N(container: w_2, proto: i0_2): List<qn.c_2> {
        return emptyList<ko.h_2>().map { deserializeAnnotation(it, container.b as mo.g) }
    }

    /**
     * Resets every span entry to -1 (no entry) and drops the item list; the array keeps its
     * current length.
     */
    fun clear() {
        (primary as IntArray?)?.let { Arrays.fill(it, -1) }
        secondary = null
    }

    override fun O(type: jp.e_2, index: Int): n0_2? {
        // An index outside 0 until the argument count gives null instead of reaching hp.g.p; for
        // example, index 2 on a type with two arguments gives null.
        return if (index in 0..<hp.g.c(type)) hp.g.p(type, index) else null
    }

    /**
     * Grows the spans array so that newSize is a valid index, and new slots always hold -1.
     * Example: a first call with newSize 4 allocates max(4, 10) + 1 = 11 slots.
     */
    fun ensureSize(newSize: Int) {
        val elementData = primary as IntArray? ?: run {
            primary = IntArray(Math.max(newSize, 10) + 1)
            Arrays.fill(primary as IntArray, -1)
            return
        }

        if (newSize >= elementData.size) {
            // Capacity doubles until it exceeds newSize. Size 11 with newSize 30 goes to 22 and
            // then 44; slots 11 through 43 become -1 and slots 0 through 10 keep their values.
            var newLength = elementData.size * 2
            while (newSize >= newLength) {
                newLength *= 2
            }
            primary = elementData.copyOf(newLength)
            Arrays.fill(primary as IntArray, elementData.size, newLength, -1)
        }
    }

    override fun P(type: jp.e_2): Boolean {
        return hp.g.y(hp.g.V(type))
    }

    /**
     * The argument named degree is the point at which the polynomial is evaluated, not a term
     * index.
     */
    fun evaluateAt(degree: Int): Int {
        val coefficients = this.secondary as IntArray
        // At point 0 only the constant term remains, which getCoefficient(0) reads from the end of
        // the array.
        if (degree == 0) return getCoefficient(0)
        if (degree == 1) { // this is just the sum
            var result = 0
            coefficients.forEach {
                result = result xor it
            }
            return result
        }
        // Horner form from the highest coefficient: each step passes the point and the running
        // result to the field's b, then xors in the next coefficient. For [c2,c1,c0] the result is
        // b(a, b(a, c2) xor c1) xor c0.
        var result = coefficients[0]
        for (k in 1..<coefficients.size) {
            result = (primary as bf.a_2).b(degree, result) xor coefficients[k]
        }
        return result
    }

    override fun Q(argument: n0_2): jp.i_2 {
        return hp.g.t(argument)
    }

    /**
     * Reads the current map without locking. map.a gives the slot for the thread id, negative when
     * absent, and the value comes from the parallel array c, so a thread that never stored a value
     * gets null.
     */
    fun getThreadValue(): Any? {
        val map = (primary as AtomicReference<*>).get() as p0.b_2
        val index = map.a(Thread.currentThread().id)
        return if (index >= 0) map.c[index] else null
    }

    override fun R(type: jp.e_2): Set<jp.h_2> {
        return hp.g.R(this, type)
    }

    /**
     * Degree 0 is the last element; degree must lie in 0..getDegree() or the array access throws.
     */
    fun getCoefficient(degree: Int): Int {
        val coefficients = this.secondary as IntArray
        return coefficients[coefficients.size - 1 - degree]
    }

    /**
     * Empty body; calling it has no effect.
     */
    override fun S(type: jp.e_2, typeConstructor: jp.h_2) {
    }

    /**
     * An f set on the attributes wins and becomes a type through dc.a_2.c0; otherwise the value
     * held by primary, built in the kind 8 constructor, is used.
     */
    fun getDefaultType(typeAttr: eo.a_2): x0_2 {
        return typeAttr.f?.let {
            dc.a_2.c0(it)
        } ?: (primary as mm.j_2<*>).value as ip.i_2
    }

    /**
     * Only validates the proto. An a0_2 is accepted as is, an i0_2 must map through f_2.c to 1, 2
     * or 3, and any other message throws IllegalStateException; when validation passes, the list
     * returned is always empty.
     */
    override fun T(container: w_2, proto: qo.b_2, kind: Int): List<qn.c_2> {
        when (proto) {
            is a0_2 -> {}
            is i0_2 -> {
                val callableKind = f_2.c(kind)
                if (callableKind != 1 && callableKind != 2 && callableKind != 3) {
                    // The message is built from the raw kind, not from callableKind, and values
                    // other than 1 to 4 print as "null".
                    error(
                        "Unsupported callable kind with property proto for receiver annotations: " +
                            when (kind) {
                                1 -> "FUNCTION"
                                2 -> "PROPERTY"
                                3 -> "PROPERTY_GETTER"
                                4 -> "PROPERTY_SETTER"
                                else -> "null"
                            }
                    )
                }
            }
            else -> error("Unknown message: $proto")
        }
        return emptyList<ko.h_2>().map { deserializeAnnotation(it, container.b as mo.g) }
    }

    /**
     * Relies on the constructor having stripped leading zeros, so the array length minus one is
     * the true degree; the zero polynomial [0] has degree 0.
     */
    fun getDegree(): Int {
        return (secondary as IntArray).size - 1
    }

    override fun U(type: jp.e_2): Boolean {
        return hp.g.B(type)
    }

    fun getErasedUpperBound(typeParameter: r0_2, typeAttr: eo.a_2): gp.v_2 {
        // The function in secondary comes from the storage in the kind 8 constructor and receives
        // the pair of parameter and attributes as its single argument.
        return (secondary as fp.e_2<Any?, Any?>).invoke(gp.m0_2(typeParameter, typeAttr)) as gp.v_2
    }

    override fun V(typeConstructor: jp.h_2): Boolean {
        return hp.g.G(typeConstructor)
    }

    /**
     * getIdentifier returns 0 when no string of that name exists in the package stored in
     * secondary; that case becomes null here instead of reaching getString.
     */
    fun getString(resName: String): String? {
        val resId = (primary as Resources).getIdentifier(resName, "string", secondary as String)
        return if (resId != 0) (primary as Resources).getString(resId) else null
    }

    override fun W(type: jp.d_2): z_2 {
        // A flexible type gives its N part; otherwise h must return a simple type, and the !!
        // throws NullPointerException if it does not. g below does the same with X in place of N.
        return hp.g.g(type)?.let { hp.g.N(it) } ?: hp.g.h(type)!!
    }

    /**
     * Overwrites p and q of the single e_2 made in the kind 6 constructor on every call, then
     * returns the callback given to that constructor; earlier values are not kept.
     */
    fun bind(first: Any?, second: Any?): Any? {
        val pair = primary as e_2
        pair.p = first
        pair.q = second
        return secondary as r6.v_2
    }

    override fun X(frame: Any?, continuation: a0.l_2): Any? {
        return decode(frame as o0_2, continuation)
    }

    /**
     * Only the leading coefficient is checked; the constructor ensures it is nonzero except for
     * the stored zero polynomial [0].
     */
    fun isZero(): Boolean {
        return (secondary as IntArray)[0] == 0
    }

    /**
     * A size of 0 throws IllegalStateException and a size of 1 returns the type unchanged; larger
     * lists are intersected.
     */
    override fun Y(list: ArrayList<x0_2>): x0_2 = when (list.size) {
        0 -> error("Expected some types")
        1 -> list.single()
        else -> {
            var hasErrorType = false
            var isNestedFlexibleType = false
            // One pass records whether any element is an error type or flexible, and maps each
            // flexible element to its p part, so upperBounds holds only simple types; any other
            // element type throws NoWhenBranchMatchedException.
            val upperBounds = list.map {
                hasErrorType = hasErrorType || gp.c_2.j(it)
                when (it) {
                    is z_2 -> it
                    is gp.p_2 -> {
                        isNestedFlexibleType = true
                        it.p
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }

            when {
                // Error types take precedence and yield an error type that carries the list's
                // text. When flexible elements are present, the result is a flexible type built
                // from the intersection of the p parts and the intersection of every element after
                // gp.c_2.D.
                hasErrorType -> ip.l_2.c(ip.k_2.INTERSECTION_OF_ERROR_TYPES, list.toString())
                !isNestedFlexibleType -> hp.u_2.a.b(upperBounds)
                else -> gp.c_2.e(
                    hp.u_2.a.b(upperBounds),
                    hp.u_2.a.b(list.map { gp.c_2.D(it) })
                )
            }
        }
    }

    /**
     * Every annotation loader in this class goes through the deserializer that the kind 5
     * constructor built from the module and class lookup.
     */
    fun deserializeAnnotation(proto: ko.h_2, nameResolver: mo.g): qn.c_2 {
        return (secondary as t_2).e(proto, nameResolver)
    }

    override fun Z(type: jp.d_2): k0_2 {
        // Falls back to W when h finds no simple type, then returns the constructor of the chosen
        // type.
        val underlyingType = hp.g.h(type) ?: W(type)
        return hp.g.V(underlyingType)
    }

    /**
     * Scales every coefficient through the field's b with exponent, keeping the degree; 0 returns
     * the field's c and 1 returns this instance unchanged.
     */
    fun multiply(exponent: Int): MultiRoleHolder {
        val coefficients = this.secondary as IntArray
        val baseGF = this.primary as bf.a_2
        when (exponent) {
            0 -> return baseGF.c
            1 -> return this
        }

        val size = coefficients.size
        val product = IntArray(size)
        for (i in 0 until size) {
            product[i] = baseGF.b(coefficients[i], exponent)
        }
        // Passing the result through the constructor strips any leading zero that the scaling
        // produced.
        return MultiRoleHolder(baseGF, product)
    }

    override fun a(typeParameter: r0_2, typeConstructor: jp.h_2): Boolean {
        return hp.g.v(typeParameter, typeConstructor)
    }

    override fun a0(marker: jp.c_2): x0_2 {
        return hp.g.O(marker)
    }

    /**
     * Builds a checker state with both flags true and this instance as the type system context, so
     * checks made through it call back into the overrides here.
     */
    fun newTypeCheckerState(): j0_2 {
        return j0_2(
            true,
            true,
            this,
            hp.e_2.a,
            hp.f_2.a,
        )
    }

    override fun b(proto: s0_2, nameResolver: mo.g): ArrayList<qn.c_2> {
        // Reads the protocol's k extension from the proto; a missing list gives an empty result,
        // and the ArrayList is presized to the annotation count. s0 and y0 follow the same pattern
        // with extensions l and c.
        val annotations = proto.k((primary as bp.a_2).k) as List<ko.h_2>? ?: emptyList()
        return annotations.mapTo(ArrayList(annotations.size)) { deserializeAnnotation(it, nameResolver) }
    }

    override fun b0(container: w_2, proto: i0_2): List<qn.c_2> {
        return emptyList<ko.h_2>().map { deserializeAnnotation(it, container.b as mo.g) }
    }

    /**
     * Does nothing when no spans array exists or when index is at or beyond its end.
     */
    fun insertItems(index: Int, numElements: Int) {
        (primary as IntArray?)?.takeIf { index < it.size }?.also {
            // Growing first keeps index + numElements in range; the shift then moves entries right
            // inside the array, and entries pushed past its end are lost.
            ensureSize(index + numElements)
            val spans = primary as IntArray

            // Example: spans [5,6,7,8,...] with index 1 and numElements 2 shift so that 6 lands at
            // 3, and the gap is filled to give [5,-1,-1,6,7,...].
            System.arraycopy(spans, index, spans, index + numElements, spans.size - index - numElements)
            Arrays.fill(spans, index, index + numElements, -1)

            (secondary as ArrayList<p1>?)?.let { items ->
                for (j in items.size - 1 downTo 0) {
                    val newLayoutStart = items[j]
                    if (newLayoutStart.o >= index) newLayoutStart.o += numElements
                }
            }
        }
    }

    /**
     * Lists backed by a type are indexed through hp.g.p, while jp.a_2 lists are read directly and
     * must hold n0_2 elements; any other list throws IllegalStateException naming its class.
     */
    override fun c(arguments: jp.g, index: Int): n0_2? {
        return when (arguments) {
            is jp.f_2 -> hp.g.p(arguments as jp.d_2, index)
            is jp.a_2 -> arguments[index] as n0_2
            else -> error(
                "unknown type argument list type: $arguments, ${arguments::class}"
            )
        }
    }

    override fun c0(marker: jp.c_2): jp.b_2 {
        return hp.g.k(marker)
    }

    /**
     * Uses the same guards as insertItems, and ensureSize runs first so that index + numElements
     * is a valid position.
     */
    fun removeItems(index: Int, numElements: Int) {
        (primary as IntArray?)?.takeIf { index < it.size }?.also {
            ensureSize(index + numElements)
            val spans = primary as IntArray

            // Shifts the tail left over the removed range and marks the freed last numElements
            // entries -1. Example: [5,6,7,8] with index 1 and numElements 2 becomes [5,8,-1,-1].
            System.arraycopy(spans, index + numElements, spans, index, spans.size - index - numElements)
            Arrays.fill(spans, spans.size - numElements, spans.size, -1)

            (secondary as ArrayList<p1>?)?.let { items ->
                var j = items.size - 1
                // The walk goes backwards so that removeAt never skips the next item. Items whose
                // o falls inside the removed range are dropped and later ones move down; with
                // index 1 and numElements 2, an o of 2 is removed and an o of 5 becomes 3.
                while (j >= 0) {
                    val newLayoutStart = items[j]
                    if (newLayoutStart.o >= index) {
                        if (newLayoutStart.o < index + numElements) items.removeAt(j)
                        else {
                            newLayoutStart.o -= numElements
                        }
                    }
                    j--
                }
            }
        }
    }

    override fun d(type: jp.d_2): e0_2 {
        return hp.g.i(type)
    }

    /**
     * Copies only the first plane into the holder's byte array. Each require throws
     * IllegalArgumentException when the size or format differs from the holder or when the plane's
     * pixel stride is not 1.
     */
    override fun d0(
        image: Any?,
        width: Int,
        height: Int,
        format: Int,
        planes: Array<Image.Plane>,
        rowStride: Int
    ) {
        val planes1 = planes
        val da = (image as o0_2).a
        val datas = da.d
        require(width == da.b)
        require(height == da.c)
        require(format == ImageFormat.YUV_420_888)
        val plane0 = planes1[0]
        require(plane0.pixelStride == 1)
        val buffer = plane0.buffer
        // Without row padding, one bulk get fills the whole array.
        if (plane0.rowStride == width) {
            buffer[datas]
        } else {
            // With padding, each row's width bytes land at i * width and the rest of the stride is
            // skipped. Example: width 640 with rowStride 704 skips 64 bytes between rows; no skip
            // follows the last row, so the position never moves past its pixels.
            for (i in 0..<height) {
                buffer[datas, i * width, width]
                if (i < height - 1
                ) {
                    buffer.position(buffer.position() + plane0.rowStride - width)
                }
            }
        }
    }

    /**
     * Turns the luminance bytes in scissor into a bit matrix using adaptive thresholds per 8x8
     * block, then asks secondary to read text from it and passes any text to the callback; it
     * returns Unit in every case.
     */
    fun decode(frame: o0_2, continuation: sm.i_2): Any {
        val w = frame.b.b
        val h = frame.b.a
        val thresholds = frame.b.f as Array<IntArray>

        val bc = frame.b.c as af.b_2
        val scissor = bc.d
        val bm = frame.b.d as af.a_2

        // The bits are cleared first because the second pass only sets bits and never clears them.
        val row: IntArray = bm.r
        for (i in row.indices) {
            row[i] = 0
        }

        thresholds.forEach {
            nm.l_2.c0(0, 14, frame.b.e as IntArray, it)
        }

        // height serves as the row stride of scissor (offset = yoffset * height + xoffset).
        // Offsets are clamped to width - 8 and height - 8 so that edge blocks stay inside and may
        // overlap their neighbours: with height 100, xx 12 gives 96, clamped to 92.
        val width = bc.c
        val height = bc.b
        val minBlockWidth = width - 8
        val minBlockHeight = height - 8
        // First pass: a threshold per 8x8 block from its luminance range
        for (yy in 0..<w) {
            val yoffset = (yy shl 3).let {
                if (it > minBlockWidth) minBlockWidth else it
            }
            for (xx in 0..<h) {
                val xoffset = (xx shl 3).let {
                    if (it > minBlockHeight) minBlockHeight else it
                }
                var sum = 0
                var min = 255
                var max = 0
                var offset = yoffset * height + xoffset
                var y = 0
                while (y < 8) {
                    for (x in 0..<8) {
                        val pixel = scissor[offset + x].toInt() and 0xff
                        sum += pixel
                        if (pixel < min) {
                            min = pixel
                        }
                        if (pixel > max) {
                            max = pixel
                        }
                    }
                    // Once the range exceeds 24, min and max stop being tracked and the remaining
                    // rows are only summed for the average.
                    if (max - min > 24) {
                        y++
                        offset += height
                        while (y < 8) {
                            for (x in 0..<8) {
                                sum += scissor[offset + x].toInt() and 0xff
                            }
                            y++
                            offset += height
                        }
                        break
                    }
                    y++
                    offset += height
                }
                // sum shr 6 divides by the 64 pixels of the block.
                var average = sum shr 6
                // For a block whose range is 24 or less, the threshold is min / 2, or the weighted
                // average of the top, left (counted twice) and top-left thresholds when min is
                // below it. Example: min 100 with neighbours 120, 110 and 130 gives (120 + 220 +
                // 130) / 4 = 117.
                if (max - min <= 24) {
                    average = min / 2
                    if (yy > 0 && xx > 0) {
                        val neighbourhoodAverage = (thresholds[yy - 1][xx] + 2 * thresholds[yy][xx - 1]
                                + thresholds[yy - 1][xx - 1]) / 4
                        if (min < neighbourhoodAverage) {
                            average = neighbourhoodAverage
                        }
                    }
                }
                thresholds[yy][xx] = average
            }
        }
        // Second pass: mark dark pixels using the average of the surrounding 5x5 block thresholds
        for (yy in 0..<w) {
            val yoffset = (yy shl 3).let {
                if (it > minBlockWidth) minBlockWidth else it
            }
            // The window reads threshold rows top-2..top+2 and columns left-2..left+2, where top
            // and left come from e8.j_2.k with bounds 2 and w-3 or h-3.
            val top = e8.j_2.k(yy, 2, w - 3)
            for (xx in 0..<h) {
                val xoffset = (xx shl 3).let {
                    if (it > minBlockHeight) minBlockHeight else it
                }
                val left = e8.j_2.k(xx, 2, h - 3)
                var sum = 0
                for (z in -2..2) {
                    val values = thresholds[top + z]
                    sum += values[left - 2] + values[left - 1] + values[left] + values[left + 1] + values[left + 2]
                }

                // Mean of the 25 block thresholds; any pixel at or below it is marked dark.
                val average = sum / 25
                var offset = yoffset * height + xoffset
                for (y in 0..<8) {
                    for (x in 0..<8) {
                        if (scissor[offset + x].toInt() and 0xff <= average) {
                            val x0 = xoffset + x
                            val y0 = yoffset + y
                            val strides = bm.q
                            // One bit per pixel, 32 pixels per int. Example: x0 70 and y0 3 with
                            // strides 4 give index 3*4 + 2 = 14 and bit 70 and 31 = 6.
                            val index = y0 * strides + (x0 shr 5)
                            bm.r[index] = bm.r[index] or (1 shl (x0 and 31))
                        }
                    }
                    offset += height
                }
            }
        }
        val callback = primary as l0_2
        val text: String
        try {
            // A ReaderException means nothing could be read, so the frame is dropped and the
            // callback is not invoked.
            text = (secondary as a1.c_2).k(frame.c).p as String
        } catch (e: ReaderException) {
            return Unit
        }
        callback.invoke(text, continuation)
        return Unit
    }

    override fun e(flexibleType: gp.p_2): z_2 {
        return hp.g.N(flexibleType)
    }

    override fun e0(type: jp.d_2): Int {
        return hp.g.c(type)
    }

    /**
     * Acts only when the state in primary holds a node under the key in secondary and that node's
     * w() is true; otherwise the call does nothing.
     */
    fun premeasure(index: Int, constraints: Long) {
        val state = primary as m1.u_2
        (state.h[secondary] as o1.t_2?)?.let {
            if (it.w()) {
                val size: Int = it.q().q
                // index must lie in 0 until the child count or IndexOutOfBoundsException is
                // thrown; require then throws IllegalArgumentException if the node's H flag is
                // set.
                if (index < 0 || index >= size) {
                    throw IndexOutOfBoundsException("Index ($index) is out of bound of [0, $size)")
                }
                require(!it.H)
                val root = state.a
                // The root's x flag is set only around the measure call for the child at index
                // with the given constraints.
                root.x = true
                (tb.b_2.F(it) as AndroidComposeView).o(
                    it.q().o[index] as o1.t_2,
                    constraints
                )
                root.x = false
            }
        }
    }

    override fun f(type: jp.e_2): hp.a_2 {
        return hp.g.T(this, type)
    }

    fun removeNode(node: o1.t_2): Boolean {
        check(node.w())
        return (secondary as o1.n0_2).remove(node)
    }

    override fun g(type: jp.d_2): z_2 {
        return hp.g.g(type)?.let { hp.g.X(it) } ?: hp.g.h(type)!!
    }

    /**
     * Always returns null, whatever the proto.
     */
    override fun g0(container: w_2, proto: i0_2, expectedType: gp.v_2): Any? {
        return null
    }

    /**
     * Writers lock on the object in secondary, so two threads never replace the map at once, while
     * getThreadValue reads without the lock. An existing slot for the thread is updated in place;
     * a new thread causes the map returned by map.b to be stored as the current map.
     */
    fun setThreadValue(value: Any?) {
        val id = Thread.currentThread().id
        synchronized(secondary!!) {
            val map = (primary as AtomicReference<Any?>).get() as p0.b_2
            val index = map.a(id)
            if (index >= 0) {
                map.c[index] = value
            } else {
                (primary as AtomicReference<Any?>).set(map.b(id, value))
            }
        }
    }

    override fun h(first: jp.f_2, second: jp.f_2): x0_2 {
        return hp.g.m(this, first, second)
    }

    override fun h0(type: to.b_2): n0_2 {
        return hp.g.S(type)
    }

    /**
     * Only the first element from the iterator is examined; an empty list passes an empty result
     * to j5.r_2.g.
     */
    fun erasedUpperBounds(
        substitutor: gp.s0_2,
        list: List<gp.v_2>,
        typeAttr: eo.a_2
    ): om.i_2 {
        val result = om.i_2()
        val iterator = list.iterator()
        if (iterator.hasNext()) {
            val upperBound = iterator.next()
            val upperBoundCtor = upperBound.X()
            val upperBoundClassifier = upperBoundCtor.k()
            // Class bounds keep an argument only when one exists at the parameter's index, the
            // parameter is not in visitedParameters, and substitutor.f().d finds the argument's
            // type; otherwise e0_2 of the parameter takes its place. A flexible bound gets this
            // treatment on both halves.
            if (upperBoundClassifier is pn.e_2) {
                val visitedParameters = typeAttr.e
                val upper = upperBound.n0()
                val unsubstitutedUpperBound: x0_2 = when (upper) {
                    is gp.p_2 -> {
                        var lower = upper.p
                        if (lower.X().parameters.isNotEmpty() && lower.X().k() != null) {
                            lower = gp.c_2.q(
                                lower,
                                lower.X().parameters.map {
                                    val n0 = com.quaranix.postit.R().getOrNull(it.index) as n0_2?
                                    if (n0 == null || visitedParameters?.contains(it) == true || substitutor.f().d(n0.b()) == null) {
                                        e0_2(it)
                                    } else n0
                                },
                                null,
                                2
                            )
                        }
                        var higher = upper.q
                        if (higher.X().parameters.isNotEmpty() && higher.X().k() != null) {
                            higher = gp.c_2.q(
                                higher,
                                higher.X().parameters.map {
                                    val n0 = com.quaranix.postit.R().getOrNull(it.index) as n0_2?
                                    if (n0 == null || visitedParameters?.contains(it) == true || substitutor.f().d(n0.b()) == null) {
                                        e0_2(it)
                                    } else n0
                                },
                                null,
                                2
                            )
                        }
                        gp.c_2.e(lower, higher)
                    }

                    is z_2 -> {
                        if (upper.X().parameters.isNotEmpty() && upper.X().k() != null) {
                            gp.c_2.q(
                                upper,
                                upper.X().parameters.map {
                                    val n0 = com.quaranix.postit.R().getOrNull(it.index) as n0_2?
                                    if (n0 == null || visitedParameters?.contains(it) == true || substitutor.f().d(n0.b()) == null) {
                                        e0_2(it)
                                    } else n0
                                },
                                null,
                                2
                            )
                        } else upper
                    }

                    else -> throw NoWhenBranchMatchedException()
                }
                // The rebuilt bound is paired with the original through gp.c_2.h, then substituted
                // with OUT_VARIANCE before it is added.
                val projectionIn = gp.c_2.h(unsubstitutedUpperBound, upper)
                result.add(substitutor.g(projectionIn, y0_2.OUT_VARIANCE))
            } else if (upperBoundClassifier is r0_2) {
                // A type parameter already in the visited set gets the default type instead of
                // being expanded again; others recurse into their own upper bounds with the same
                // attributes.
                if (typeAttr.e?.contains(upperBoundClassifier) == true) {
                    result.add(getDefaultType(typeAttr))
                } else {
                    result.addAll(erasedUpperBounds(substitutor, upperBoundClassifier.upperBounds, typeAttr))
                }
            }
        }
        return j5.r_2.g(result)
    }

    override fun i(type: jp.d_2): gp.p_2? {
        return hp.g.g(type)
    }

    override fun i0(type: jp.e_2): Boolean {
        return hp.g.f(type) != null
    }

    /**
     * A proto without the protocol's i extension gives null; otherwise the deserializer turns the
     * annotation into a value for expectedType.
     */
    override fun j(container: w_2, proto: i0_2, expectedType: gp.v_2): Any? {
        val annotation = o7.c_2.q(proto, (primary as bp.a_2).i) as ko.e_2? ?: return null
        return (secondary as t_2).u(expectedType, annotation, container.b as mo.g)
    }

    /**
     * The result of hp.g.g is discarded.
     */
    override fun j0(type: jp.d_2) {
        hp.g.g(type)
    }

    override fun k(typeConstructor: jp.h_2): Boolean {
        return hp.g.y(typeConstructor)
    }

    override fun k0(type: z_2): jp.c_2 {
        return hp.g.e(this, type)
    }

    override fun l(type: jp.e_2): z_2 {
        return hp.g.Y(type, false)
    }

    /**
     * v0 follows the same pattern with extension j.
     */
    override fun l0(container: w_2, proto: ko.v_2): List<qn.c_2> {
        return (proto.k((primary as bp.a_2).h) as List<ko.h_2>? ?: emptyList())
            .map { deserializeAnnotation(it, container.b as mo.g) }
    }

    override fun m(type: jp.e_2): z_2 {
        return hp.g.Y(type, true)
    }

    /**
     * True when the types from W and g have different constructors; a non-flexible type gives the
     * same simple type to both, so the answer is false.
     */
    override fun m0(type: jp.d_2): Boolean {
        return hp.g.V(W(type)) != hp.g.V(g(type))
    }

    override fun n(typeConstructor: jp.h_2): Boolean {
        return hp.g.E(typeConstructor)
    }

    override fun n0(argument: n0_2): Boolean {
        return hp.g.K(argument)
    }

    override fun o(type: jp.d_2): z_2? {
        return hp.g.h(type)
    }

    override fun o0(flexibleType: gp.p_2): z_2 {
        return hp.g.X(flexibleType)
    }

    override fun p(type: jp.e_2): z_2 {
        return hp.g.j(type)
    }

    override fun p0(type: jp.e_2): Boolean {
        // True when the constructor passes hp.g.G and hp.g.H rejects the type itself.
        return hp.g.G(Z(type)) && !hp.g.H(type)
    }

    /**
     * Unlike c, the type branch here tests for jp.e_2; any other kind of list throws
     * IllegalStateException.
     */
    override fun q(arguments: jp.g): Int {
        return when (arguments) {
            is jp.e_2 -> hp.g.c(arguments as jp.d_2)
            is jp.a_2 -> arguments.size
            else -> error(
                "unknown type argument list type: $arguments, ${arguments::class}"
            )
        }
    }

    override fun q0(type: jp.e_2): jp.g {
        return hp.g.d(type)
    }

    override fun r(type: jp.e_2) {
        hp.g.L(type)
    }

    override fun r0(typeConstructor: jp.h_2): Boolean {
        return hp.g.z(typeConstructor)
    }

    /**
     * Same comparison as m0 but over hp.g.F of the two types.
     */
    override fun s(type: x0_2): Boolean {
        return W(type).let { hp.g.F(it) != hp.g.F(g(type)) }
    }

    override fun s0(proto: ko.x0_2, nameResolver: mo.g): ArrayList<qn.c_2> {
        val annotations = proto.k((primary as bp.a_2).l) as List<ko.h_2>? ?: emptyList()
        return annotations.mapTo(ArrayList(annotations.size)) { deserializeAnnotation(it, nameResolver) }
    }

    override fun t(flexibleType: gp.p_2): z_2 {
        return hp.g.N(flexibleType)
    }

    override fun t0(argument: n0_2): x0_2 {
        return hp.g.r(this, argument)
    }

    /**
     * Polynomials print their terms from the highest degree down, skipping zero coefficients;
     * mapID instances print their node set, and every other kind uses the default.
     */
    override fun toString(): String {
        return when (kind) {
            POLYNOMIAL -> {
                if (isZero()) {
                    "0"
                } else buildString(8 * getDegree()) {
                    var degree = getDegree()
                    while (degree >= 0) {
                        var coefficient = getCoefficient(degree)
                        if (coefficient != 0) {
                            if (coefficient < 0) {
                                if (degree == getDegree()) {
                                    append("-")
                                } else {
                                    append(" - ")
                                }
                                coefficient = -coefficient
                            } else {
                                if (isNotEmpty()) {
                                    append(" + ")
                                }
                            }
                            // A coefficient of 1 is printed only on the constant term; other
                            // coefficients print as a power of a through the field's b table,
                            // where power 0 prints '1', power 1 prints 'a' and others print "a^"
                            // and the power. A term with coefficient 1 at degree 2 prints just
                            // "x^2".
                            if (degree == 0 || coefficient != 1) {
                                val alphaPower: Int = (primary as bf.a_2).b[coefficient]
                                when (alphaPower) {
                                    0 -> append('1')
                                    1 -> append('a')
                                    else -> {
                                        append("a^")
                                        append(alphaPower)
                                    }
                                }
                            }
                            if (degree != 0) {
                                if (degree == 1) {
                                    append('x')
                                } else {
                                    append("x^")
                                    append(degree)
                                }
                            }
                        }
                        degree--
                    }
                }
            }

            mapID -> {
                (secondary as o1.n0_2).toString()
            }

            else -> super.toString()
        }
    }

    override fun u(typeParameter: r0_2): jp.i_2 {
        val s: y0_2 = typeParameter.H()
        return o7.c_2.f(s)
    }

    /**
     * Both arguments must be k0_2 or require throws; constructors that hp.g.b treats as equal
     * match at once.
     */
    override fun u0(c1: jp.h_2, c2: jp.h_2): Boolean {
        require(c1 is k0_2)
        require(c2 is k0_2)
        if (!hp.g.b(c1, c2)) {
            // With a constructor map, a failed axiom check still matches when the map sends c1 to
            // c2 or c2 to c1, so a map {A to B} makes both u0(A, B) and u0(B, A) true; without a
            // map, only the axioms decide.
            if (this.primary != null) {
                val type = (secondary as hp.c_2).a(c1, c2)

                if (!type) {

                    val firstSecondType = (this.primary as Map<k0_2, k0_2>)[c1]
                    val secondFirstType = (this.primary as Map<k0_2, k0_2>)[c2]

                    if ((firstSecondType == null || firstSecondType != c2) && (secondFirstType == null || secondFirstType != c1)) {
                        return false
                    }
                }
            } else {
                if (!(secondary as hp.c_2).a(c1, c2)) {
                    return false
                }
            }
        }
        return true
    }

    override fun v(typeConstructor: jp.h_2): Collection<z_2> {
        return hp.g.U(typeConstructor)
    }

    override fun v0(container: w_2, callableProto: qo.b_2, kind: Int, parameterIndex: Int, proto: a1_2): List<qn.c_2> {
        return (proto.k((primary as bp.a_2).j) as List<ko.h_2>? ?: emptyList())
            .map { deserializeAnnotation(it, container.b as mo.g) }
    }

    /**
     * Chooses the extension by proto type and, for i0_2, by f_2.c(kind), where 1, 2 and 3 use e, f
     * and g; other kinds or messages throw IllegalStateException.
     */
    override fun w(container: w_2, proto: qo.b_2, kind: Int): List<qn.c_2> {
        val protocol = primary as bp.a_2
        val annotations = when (proto) {
            is ko.n_2 -> proto.k(protocol.b)
            is a0_2 -> proto.k(protocol.d)
            is i0_2 -> when (f_2.c(kind)) {
                1 -> proto.k(protocol.e)
                2 -> proto.k(protocol.f)
                3 -> proto.k(protocol.g)
                else -> error("Unsupported callable kind with property proto")
            }

            else -> error("Unknown message: $proto")
        } as List<ko.h_2>?
        return (annotations ?: emptyList())
            .map { deserializeAnnotation(it, container.b as mo.g) }
    }

    override fun w0(type: jp.d_2): Boolean {
        return hp.g.F(type)
    }

    override fun x(type: jp.d_2): Boolean {
        return type is ho.h_2
    }

    override fun x0(type: jp.e_2) {
        hp.g.M(type)
    }

    /**
     * Bitmaps that fit within the strong cache's maximum, read under its lock, are stored there
     * with their extras and size. Larger ones go through e(key) on the strong cache and are then
     * handed with their size to the weak cache in primary.
     */
    override fun y(key: j6.a_2, bitmap: Bitmap, extras: Map<String, Any>) {
        val size = ResourceUtils.byteCount(bitmap)
        val cache: r.i_2 = secondary as j6.e_2
        val maxSize = synchronized(cache) { cache.c }
        if (size <= maxSize) {
            (secondary as j6.e_2).d(key, j6.d_2(bitmap, extras, size))
            return
        }
        (secondary as j6.e_2).e(key)
        (primary as a8.g).k(key, bitmap, extras, size)
    }

    override fun y0(container: cp.u_2): ArrayList<qn.c_2> {
        val annotations = container.e.k((primary as bp.a_2).c) as List<ko.h_2>? ?: emptyList()
        return annotations.mapTo(ArrayList(annotations.size)) { deserializeAnnotation(it, container.b as mo.g) }
    }

    /**
     * Levels of 40 and above call F0, and levels 10 through 19 trim the strong cache to half its
     * current size: level 15 with size 800 passes 400 to h, while levels 20 and 5 do nothing.
     */
    override fun z0(level: Int) {
        if (level >= 40) {
            F0()
        } else if (level in 10..<20) {
            val cache: r.i_2 = secondary as j6.e_2
            val size = synchronized(cache) { cache.b }
            cache.h(size / 2)
        }
    }

    /**
     * The flag is not used; only kind is set, and both slots stay null.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(primary: Any?, kind: Int, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Keeps the resources and the package name of a known string, which getString needs to resolve
     * strings by name.
     */
    constructor(context: Context) {
        kind = 23
        w9.z_2.g(context)
        val resources = context.resources
        primary = resources
        secondary = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue)
    }

    constructor(value: String, handler: dc.b_2, owner: g0) {
        kind = 20
        secondary = value
        primary = handler
    }

    constructor(delegate: u3_2) {
        kind = 15
        secondary = delegate
    }

    constructor(p: yb.f_2) {
        kind = 25
        secondary =
            Handler(
                Looper.getMainLooper()
            )
        primary = p
    }

    /**
     * The protocol supplies the extension fields, and the deserializer built here backs
     * deserializeAnnotation.
     */
    constructor(module: pn.z_2, classLookup: oi.e_2, protocol: bp.a_2) {
        kind = 5
        primary = protocol
        secondary = t_2(module, classLookup)
    }

    /**
     * The map may be null; u0 then relies on the axioms alone.
     */
    constructor(constructorMap: HashMap<k0_2, k0_2>?, equalityAxioms: hp.c_2) {
        kind = 19
        primary = constructorMap
        secondary = equalityAxioms
    }

    /**
     * primary and secondary are both built with this instance passed in; getDefaultType and
     * getErasedUpperBound read them.
     */
    constructor(options: eo.e_2) {
        kind = 8
        val storage = fp.k_2("Type parameter upper bound erasure results")
        primary = h8.j_2.W(h0_2(11, this))
        secondary = storage.b(bl.d_2(20, this))
    }

    constructor(pointers: ArrayList<*>, motionEvent: MotionEvent) {
        kind = 11
        primary = pointers
        secondary = motionEvent
    }

    /**
     * decode reads text through the reader made here and reports it to the callback.
     */
    constructor(callback: l0_2) {
        kind = 10
        primary = callback
        secondary = a1.c_2(9)
    }

    constructor(uuidAdapter: w5.a_2, boardUuidAdapter: w5.a_2) {
        kind = 24
        primary = uuidAdapter
        secondary = boardUuidAdapter
    }

    constructor(database: WorkDatabase_Impl) {
        kind = 0
        primary = database
        secondary = b_2(database, false, 3)
    }

    /**
     * bind writes into the e_2 created here and returns this callback.
     */
    constructor(callback: r6.v_2) {
        kind = 6
        primary = e_2(6, false)
        secondary = callback
    }

    /**
     * Throws IllegalArgumentException on empty input. Leading zeros are stripped, so [0,0,3,5]
     * becomes [3,5] and [0,0] becomes [0]; an array without a leading zero is stored as given.
     */
    constructor(field: bf.a_2, coefficients: IntArray) {
        kind = POLYNOMIAL
        if (coefficients.isEmpty()) {
            throw IllegalArgumentException()
        }
        primary = field
        val length = coefficients.size
        if (length > 1 && coefficients[0] == 0) {
            // Strip leading zero coefficients
            var firstNonZero = 1
            while (firstNonZero < length && coefficients[firstNonZero] == 0) {
                firstNonZero++
            }
            secondary = if (firstNonZero == length) {
                intArrayOf(0)
            } else {
                coefficients.copyOfRange(firstNonZero, length)
            }
        } else {
            secondary = coefficients
        }
    }

    /**
     * mapID gets a node set and its companion value; every other kind gets a per-thread map in an
     * AtomicReference and a plain lock object for setThreadValue.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            mapID -> {
                primary = h8.j_2.V(mm.e_2.NONE, o1.d_2.p)
                secondary = o1.n0_2(d0_2(1))
            }

            else -> {
                primary = AtomicReference<Any?>(c_2.a)
                secondary = Any()
            }
        }
    }

    constructor(handler: vd.b_2) {
        kind = 17
        secondary = Collections.synchronizedMap(HashMap<Any?, Any?>())
        primary = handler
    }

    /**
     * The strong cache of maxSize receives this instance, and oversized bitmaps go to weakCache.
     */
    constructor(maxSize: Int, weakCache: a8.g) {
        kind = 12
        primary = weakCache
        secondary = j6.e_2(maxSize, this)
    }

    /**
     * Wraps the text field with a watcher and installs a shared editable factory. The factory is
     * created once, behind a double check under the lock; if the reflective class lookup fails,
     * runCatching absorbs the failure and c stays unset.
     */
    constructor(p: EmojiExtractEditText) {
        kind = 26
        primary = p
        val wrapper = z3.e_2(p)
        secondary = wrapper
        p.addTextChangedListener(wrapper)
        if (z3.a_2.b == null) {
            synchronized(z3.a_2.a) {
                if (z3.a_2.b == null) {
                    val factory = z3.a_2()
                    kotlin.runCatching {
                        z3.a_2.c =
                            Class.forName(
                                "android.text.DynamicLayout\$ChangeWatcher",
                                false,
                                z3.a_2::class.java.classLoader
                            )
                    }
                    z3.a_2.b = factory
                }
            }
        }
        p.setEditableFactory(z3.a_2.b)
    }

    constructor(group: NoteGroup, note: Note) {
        kind = 1
        primary = note
        secondary = group
    }

    companion object {
        private const val POLYNOMIAL = 4
        private const val mapID = 16
    }
}
