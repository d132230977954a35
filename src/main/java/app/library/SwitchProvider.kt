/*
 * A function object whose invoke casts source to the type selected by switchValue. It then either
 * returns source unchanged or derives a value from it. Many branches just return a fragment, while
 * others build lists, sets or arrays, compute a content-based hash of a map, or return a value
 * checked for null. Nothing is cached, so each call works it out again. If source is not the type
 * its branch expects, the cast throws ClassCastException.
 */
package app.library

import com.quaranix.postit.feature.capture.CaptureFragment
import com.quaranix.postit.feature.captures.CapturesFragment
import com.quaranix.postit.feature.lucid.export.LucidExportFragment
import com.quaranix.postit.feature.miro.export.MiroExportFragment
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import com.quaranix.postit.feature.noteeditor.BrushSizeSlider
import com.quaranix.postit.feature.noteeditor.NoteColorPickerView
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import com.quaranix.postit.feature.settings.galbevel.GalbeVelFragment
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import com.quaranix.postit.feature.settings.syncoptions.SyncOptionsSettingsFragment
import com.quaranix.postit.feature.trello.export.TrelloExportFragment
import java.util.Arrays
import widgets.EditorPanelView
import widgets.EditorToolView

/**
 * Returns a value picked by [switchValue] from [source].
 */
class SwitchProvider(
    @JvmField val switchValue: Int,
    @JvmField val source: Any?,
) : () -> Any? {

    @Suppress("IMPLICIT_CAST_TO_ANY", "UNCHECKED_CAST")
    override fun invoke(): Any? {
        // Any switchValue outside 0 to 28 falls to the last branch and is cast to
        // NoteEditorFragment.
        return when (switchValue) {
            0 -> (source as lm.a_2<*>).get()
            1 -> source as TrelloExportFragment
            2 -> source as CaptureFragment
            // Takes the map values returned for c.w, passes each one through d.a with c and drops
            // nulls, then hands the list to ed.t1_2.w and copies that result into an array.
            3 -> (source as co.d_2).let {
                val c = it.c
                (ed.t1_2.w(
                    (oc.b_2.s(c.w, co.q_2.A[0]) as Map<*, un.b_2>).values
                        .mapNotNull { entry -> (it.b.p as bo.b_2).d.a(c, entry) }
                ) as Collection<zo.n_2>).toTypedArray()
            }
            // Keys are visited in the map's insertion order. A key is dropped if g() is true or if
            // it is in cp.g.c, and each remaining key is mapped through f into a List.
            4 -> (source as dp.c_2).let {
                (it.w
                    .s as LinkedHashMap<po.b_2, *>)
                    .keys
                    .filter { id ->
                        !id.g() && id !in cp.g.c
                    }
                    .map(po.b_2::f)
            }
            5 -> ((source as r5.i_2).s as ep.i_2).let {
                // A hash set drops duplicate names, including names that come from more than one
                // of the three loops below.
                hashSetOf<Any?>().apply {
                    val indy = it.B
                    val context = it.z
                    val proto = it.s
                    for (klass in indy.l()) for (jsClass in k8.l_2.q((klass as gp.v_2).P(), null, 3) as Collection<pn.k_2>) {
                        // Only elements that are sn.k0_2 or pn.l0_2 add a name; all others are
                        // skipped.
                        if (jsClass is sn.k0_2 || jsClass is pn.l0_2) {
                            add((jsClass as pn.c_2).getName())
                        }
                    }
                    for (js in proto.E as Iterable<ko.a0_2>) add(ca.a_2.v(context.b as mo.g, js.t))
                    for (js in proto.F as Iterable<ko.i0_2>) add(ca.a_2.v(context.b as mo.g, js.t))
                }.let { names -> names + names }
            }
            6 -> (source as ep.r_2).run {
                // If n() returns null, the branch returns null and m() is never called.
                n()?.let { m() + c.c.keys + it }
            }
            7 -> (source as ep.w_2).let {
                val y = it.y
                nm.p_2.J0((y.a as cp.i_2).e.s0(it.z, y.b as mo.g))
            }
            8 -> source as LucidExportFragment
            9 -> gp.e_2((source as gp.f_2).b())
            10 -> gp.c_2.w((source as gp.e0_2).b as pn.r0_2)
            11 -> ip.l_2.c(ip.k_2.CANNOT_COMPUTE_ERASED_BOUND, (source as r5.l_2).toString())
            12 -> source as GalbeVelFragment
            // A null b gives null instead of throwing.
            13 -> (source as hp.i_2).b?.invoke() as List<*>?
            14 -> source as MiroExportFragment
            15 -> source as MainSettingsFragment
            16 -> jn.r1_2.a((source as jn.e0_2).a())
            17 -> jn.h0_2(source as jn.i0_2)
            18 -> jn.j0_2(source as jn.k0_2)
            19 -> jn.l0_2(source as jn.m0_2)
            20 -> (source as jn.o1_2).o.upperBounds.map { jn.n1_2(it as gp.v_2, null) }
            21 -> source as CapturesFragment
            22 -> source as NoteDetailsFragment
            // Sum of (value hash xor 127 * key hash), with arrays hashed by content.
            23 -> {
                var result = 0
                for (entry in (source as Map<*, *>).entries) {
                    // A key that is not a String throws ClassCastException, and a null non-array
                    // value throws at the !! below.
                    val key = entry.key as String
                    val value = entry.value
                    // Integer overflow wraps silently, and because addition does not depend on
                    // order, iteration order has no effect. For example, one entry whose key hash
                    // is 1 and value hash is 0 adds 0 xor 127 = 127, and an empty map gives 0.
                    result += (when (value) {
                        is BooleanArray -> Arrays.hashCode(value)
                        is CharArray -> Arrays.hashCode(value)
                        is ByteArray -> Arrays.hashCode(value)
                        is ShortArray -> Arrays.hashCode(value)
                        is IntArray -> Arrays.hashCode(value)
                        is FloatArray -> Arrays.hashCode(value)
                        is LongArray -> Arrays.hashCode(value)
                        is DoubleArray -> Arrays.hashCode(value)
                        is Array<*> -> Arrays.hashCode(value)
                        else -> value!!.hashCode()
                    }) xor (key.hashCode() * 127)
                }
                result
            }
            24 -> source as SyncOptionsSettingsFragment
            // checkNotNull throws IllegalStateException when the lookup returns null, and the same
            // holds for the three branches below.
            25 -> checkNotNull(androidx.lifecycle.v0_2.g(source as EditorToolView))
            26 -> checkNotNull(androidx.lifecycle.v0_2.g(source as BrushSizeSlider))
            27 -> checkNotNull(androidx.lifecycle.v0_2.g(source as EditorPanelView))
            28 -> checkNotNull(androidx.lifecycle.v0_2.g(source as NoteColorPickerView))
            else -> source as NoteEditorFragment
        }
    }
}
