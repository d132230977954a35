// Kinds 0 and 2-28 of DelegatingInvoker (kotlin-reflect internals and view and fragment lookups that nothing in
// the build calls); kind 1 (the note editor view's view-model store owner) is in DelegatingInvoker.
package app.noteeditor

import com.quaranix.postit.common.ui.FocusClearingEditText
import com.quaranix.postit.feature.board.BoardActionsBottomSheetDialogFragment
import com.quaranix.postit.feature.board.BoardFragment
import com.quaranix.postit.feature.cloudsync.ui.conflict.ConflictResolutionDialogFragment
import com.quaranix.postit.feature.export.ExportBoardFragment
import com.quaranix.postit.feature.noteeditor.TextToolsView
import com.quaranix.postit.feature.settings.syncoptions.intro.CloudSyncIntroFragment
import com.quaranix.postit.feature.settings.userprofile.UserProfileFragment
import com.quaranix.postit.feature.settings.userprofile.delete.AccountDeleteFragment
import com.quaranix.postit.feature.settings.userprofile.editpassword.EditPasswordFragment
import com.quaranix.postit.feature.settings.userprofile.intro.AccountIntroFragment
import java.util.ArrayList
import kotlin.jvm.internal.PropertyReference1Impl

/**
 * Each instance answers one lookup, picked by kind, on target, which every branch casts to the
 * type that kind expects; a target of another type, or null, makes the cast throw when invoke
 * runs. Kind 1 has no branch here, so it falls into the last one, as does any kind below 0 or
 * above 28.
 */
class DelegatingInvokerRest(@JvmField val kind: Int, @JvmField val target: Any?): () -> Any? {

    override fun invoke(): Any? { return when (kind) {
        // Kinds 0 to 3 pass the view to the same lookup. A null answer becomes an
        // IllegalStateException rather than a null result.
        0 -> checkNotNull(androidx.lifecycle.v0_2.g(target as NoteTextEditor))
        2 -> checkNotNull(androidx.lifecycle.v0_2.g(target as FocusClearingEditText))
        3 -> checkNotNull(androidx.lifecycle.v0_2.g(target as TextToolsView))
        4 -> {
            val t = target as on.j_2
            // The initializer runs at most once. It is cleared after its result is taken, so a
            // second invoke finds it null and throws this AssertionError.
            val initializer = t.f ?: throw AssertionError("JvmBuiltins instance has not been initialized properly")
            val result = initializer.invoke() as on.i_2
            t.f = null
            result
        }
        // Kinds 5, 8, 10, 14, 16 and 18 to 20 only cast the target and give it back as it is.
        5 -> (target as CloudSyncIntroFragment)
        6 -> (target as pn.m0_2).b.invoke(hp.f_2.a) as zo.n_2
        7 -> {
            val t = target as qn.j_2
            t.a.j(t.b).m()
        }
        8 -> target as ConflictResolutionDialogFragment
        9 -> {
            // Builds a fresh copy of the source. Each non-static field holding a delegate is given
            // a new delegate that carries the source's stored value and is bound to the copy.
            // Fields that hold null or another type keep the copy's own value.
            val source = (target as ro.g).a
            val copy = ro.k_2()
            // every non-static delegate field is recreated on the copy with the current value
            for (field in ro.k_2::class.java.declaredFields) {
                // Modifier bit 8 is java.lang.reflect.Modifier.STATIC, so static fields are never
                // copied.
                if ((field.modifiers and 8) != 0) continue
                field.isAccessible = true
                val property = field.get(source) as? ro.j_2 ?: continue
                field.name.startsWith("is")
                PropertyReference1Impl(ro.k_2::class, field.name, "get" + field.name.replaceFirstChar { it.uppercaseChar() })
                field.set(copy, ro.j_2(property.o, copy))
            }
            // The fields are filled before the list is extended with the two extra entries and
            // before the flag is set.
            copy.e(copy.k() + listOf(mn.o_2.p, mn.o_2.q))
            copy.a = true
            ro.g(copy)
        }
        10 -> target as UserProfileFragment
        11 -> {
            val t = target as sn.f_2
            val typeAlias = t as ep.v_2
            // With no class behind the alias, the result is an empty list. Otherwise each of the
            // class's constructors gives at most one entry.
            val classDescriptor = typeAlias.S0()
            if (classDescriptor != null) {
                val constructors = ArrayList<sn.t_2>()
                for (constructor in classDescriptor.v()) {
                    val storageManager = t.s
                    val substitutor = if (typeAlias.S0() == null) null else gp.s0_2.d(typeAlias.T0())
                    var descriptor: sn.t_2? = null
                    if (substitutor != null) {
                        val substituted = constructor.e_4(substitutor)
                        if (substituted != null) {
                            val annotations = (constructor as ap.a_2).getAnnotations()
                            val original = constructor as sn.t_2
                            val created = sn.n0_2(storageManager, t, substituted, null, annotations, original.f(), t.g())
                            // A constructor without a parameter list does not just drop out: it
                            // ends the whole lookup with a NullPointerException.
                            val valueParameters = original.Q() ?: run {
                                sn.t_2.E0(28)
                                throw NullPointerException()
                            }
                            val parameters = sn.t_2.W0(created, valueParameters, substitutor, false, false, null)
                            if (parameters != null) {
                                val returnType = gp.c_2.E(gp.c_2.l((substituted as sn.t_2).u.n0()), typeAlias.m())
                                val dispatchReceiver = original.x
                                val emptyAnnotations = qn.g.a
                                val receiverParameter = if (dispatchReceiver != null)
                                    so.k_2.k(created, substitutor.g(dispatchReceiver.d(), gp.y0_2.INVARIANT), emptyAnnotations)
                                else null
                                val owner = typeAlias.S0()
                                val contextReceivers = if (owner != null) {
                                    // Each context receiver is renamed with a shared prefix, an
                                    // underscore and its position, so the first gets _0 and the
                                    // second _1.
                                    original.k0().mapIndexed { index, parameter ->
                                        val receiver = parameter as sn.u_2
                                        val type = substitutor.g(receiver.d(), gp.y0_2.INVARIANT)
                                        val value = receiver.S0() as ap.b_2
                                        sn.u_2(owner, ap.b_2(owner, type, value.Q0()), emptyAnnotations, po.e_2.e(po.f_2.b + "_" + index))
                                    }
                                } else emptyList()
                                created.X0(receiverParameter, null, contextReceivers, t.o(), parameters, returnType, pn.y_2.FINAL, t.t)
                                descriptor = created
                            }
                        }
                    }
                    // A constructor whose substitution or parameter list came back null is left
                    // out, so the list can be shorter than the class's constructor list.
                    if (descriptor != null) {
                        constructors.add(descriptor)
                    }
                }
                constructors
            } else {
                emptyList<Any?>()
            }
        }
        12 -> {
            val t = target as bo.a_2
            // The label names the type parameter by its name and is passed along with that
            // parameter's upper bounds.
            n8.f_2.q("Scope for type parameter ${(t.p as po.e_2).b()}", (t.q as sn.h_2).getUpperBounds())
        }
        13 -> {
            val t = target as sn.p_2

            // The names come from both lookups for every name the source yields. A HashSet drops
            // duplicates and keeps no order.
            val names = hashSetOf<Any?>()
            for (name in t.e.w.invoke()) {
                names.addAll(t.f(name, xn.c_2.FOR_NON_TRACKED_SCOPE))
                names.addAll(t.d(name, xn.c_2.FOR_NON_TRACKED_SCOPE))
            }
            names
        }
        14 -> target as List<*>
        15 -> (target as sn.p0_2).z.value as List<*>
        16 -> target as ExportBoardFragment
        17 -> (target as gp.n0_2).b()
        18 -> target as AccountDeleteFragment
        19 -> target as EditPasswordFragment
        20 -> target as AccountIntroFragment
        // Kinds 21 and 22 give the fragment's parent. requireParentFragment throws
        // IllegalStateException when the fragment is not a child fragment.
        21 -> (target as BoardActionsBottomSheetDialogFragment).requireParentFragment()
        22 -> (target as BoardFragment).requireParentFragment()
        23 -> {
            val t = target as yn.v_2

            // The order is fixed: the main entry, then under-migration: and the migration's value
            // if there is one, then @key:value for each map entry. One map entry and no migration
            // gives two strings.
            buildList {
                add(t.a.o)
                val migration = t.b
                if (migration != null) {
                    add("under-migration:" + migration.o)
                }
                t.c.forEach { k -> add("@" + k.key + ":" + (k.value as yn.b0_2).o) }
            }.toTypedArray()
        }
        24 -> {
            val t = target as zn.i_2
            val argument = t.d as? vn.s_2
            // The argument's name is looked up in the table. A one-entry map results only when the
            // argument has the expected type and its name is in the table; otherwise the map is
            // empty.
            val retention = if (argument != null) (zn.e_2.b as Map<*, *>)[po.e_2.e(argument.b.name).b()] as qn.m_2? else null
            val value = if (retention != null) {
                val topLevelFqName = mn.o_2.v
                uo.i_2(po.b_2(topLevelFqName.b(), topLevelFqName.a.f()), po.e_2.e(retention.name))
            } else null
            if (value != null) mapOf(zn.c_2.c to value) else emptyMap()
        }
        25 -> {
            val t = target as zn.j_2

            // Both accepted types go through the same conversion, a single item being wrapped in a
            // one-element list first. Any other value gives an empty map.
            val value = when (val r = t.d) {
                is vn.g -> zn.e_2.a(r.a())
                is vn.s_2 -> zn.e_2.a(listOf(r))
                else -> null
            }
            if (value != null) mapOf(zn.c_2.b to value) else emptyMap()
        }
        26 -> {
            val t = target as zo.h_2

            val p = t.h()
            val r = ArrayList<Any?>(3)
            val owner = t.b
            val l = owner.q().l()

            // Found members are grouped by name, then by whether they are functions. Only function
            // groups are matched against the existing entries of the same name. Whatever the
            // callback collects in r is appended after those entries at the end.
            l.flatMap { ta -> k8.l_2.q(ta.P(), null, 3) }
                .filterIsInstance<pn.c_2>()
                .groupBy { c -> c.getName() }
                .forEach { (name, members) ->
                    members.groupBy { c -> c is pn.u_2 }
                        .forEach { (isFunction, group) ->
                            so.j_2.c.h(name, group,
                                if (isFunction) p.filter { a -> (a as sn.m_2).getName() == name } else emptyList(),
                                owner, zo.g(r, t))
                        }
                }
            p + pp.j_2.d(r)
        }
        27 -> gp.s0_2((target as gp.s0_2).f())
        else /*28*/ -> {
            // This branch is kind 28. It also receives kind 1 and every unknown kind, and for
            // those the cast fails.
            val t = target as zo.s_2
            t.h(k8.l_2.q(t.b, null, 3))
        }
    } }
}
