/*
 * Packs many unrelated roles into one class: the constructor picks an integer kind, and that kind
 * decides what payload holds. Each interface method casts payload to the type its role expects.
 * Only F looks at kind; the other methods cast without checking, so calling one meant for another
 * kind fails with a ClassCastException. Kinds 1 and 2 keep an object built from two floats, which
 * d, f, g, i and get serve. Kind 12 keeps a name-to-index map, and c stores a handler that e later
 * uses to log bundles as JSON.
 */
package app.net2

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.f1_2
import androidx.work.impl.WorkDatabase
import app.lucid.ServiceFactory
import com.melsanor.apputils.fragment.contract.`FragmentContractListenerImplKt$FragmentContractListener$creator$1`
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.quaranix.postit.feature.board.BoardContainerFragment
import com.quaranix.postit.feature.board.BoardFragment
import java.util.LinkedHashMap
import org.json.JSONException
import org.json.JSONObject

class ApiHolder : t.n_2, t.u0_2, ub.c_2, g3.v_2, ra.e_2, f1_2, zc.b_2, ad.a_2 {
	// Selects which role this instance plays and how payload is interpreted.
	@JvmField val kind: Int
	/**
	 * Its runtime type follows kind, for example a LinkedHashMap for kind 12 or an oi.e_2 for kind
	 * 2; it is mutable because c replaces it.
	 */
	@JvmField var payload: Any?

	constructor(kind: Int, payload: Any?) {
		this.kind = kind
		this.payload = payload
	}

	constructor(holder: jd.a_2, dispatcher: r5.t_2) {
		kind = 4
		payload = dispatcher
		// kind and payload are assigned before this instance is handed to holder.A, so they are
		// already set if holder uses it at once.
		holder.A(tc.b_2(1, this))
	}

	constructor(retrofit: tl.a_2, applicationScope: up.y_2) {
		kind = 11
		val context: bq.e_2 = up.j0_2.a
		payload = up.a0_2.g(2, ServiceFactory(retrofit, null, 2), context, applicationScope)
	}

	constructor(i: Int) {
		this.kind = i
		payload = null

		// Only kinds 12, 15 and 16 get a payload here; every other kind keeps null.
		when (i) {
			12 -> payload = LinkedHashMap<String, Int>()
			15 -> payload = y0.c_2()
			// On API 28 and above payload comes from xf.b_2, below that from na.f0_2(23).
			16 -> payload = if (Build.VERSION.SDK_INT >= 28) xf.b_2() else na.f0_2(23)
			else -> {}
		}
	}

	constructor(workDatabase: WorkDatabase) {
		kind = 0
		payload = workDatabase
	}

	constructor(p: j0.d_2, f: v9.f_2) {
		kind = 7
		payload = p
	}

	/**
	 * Unlike the one-argument constructor, this leaves payload null even for kinds 12, 15 and 16.
	 */
	constructor(i: Int, z: Boolean) {
		this.kind = i
		payload = null
	}

	constructor(d: Float, s: Float, p: t.m_2?) {
		kind = 2
		// Without p, the fallback is a kind 1 ApiHolder built from the same two floats; either
		// spec is wrapped in oi.e_2, which d, f, g, i and b then cast payload to.
		val spec: t.u0_2 = if (p != null) d8.u_2(d, s, p) else ApiHolder(d, s)
		payload = oi.e_2(spec)
	}

	constructor(stiffness: Float, velocity: Float) {
		kind = 1
		// get returns this same t.w_2 for every index.
		payload = t.w_2(stiffness, velocity, 0.01f)
	}

	override fun F(v: View, insets: g3.q1_2): g3.q1_2 {
		// Kind 5 expects an AppBarLayout and kind 13 an xa.f_2; every other kind is treated as a
		// BoardFragment.
		when (kind) {
			5 -> {
				val appBarLayout = payload as AppBarLayout
				// Insets are kept only when the bar fits system windows; comparing before
				// assigning skips a redraw and relayout when nothing changed.
				val newInsets = if (appBarLayout.fitsSystemWindows) insets else null
				if (appBarLayout.u != newInsets) {
					appBarLayout.u = newInsets
					// The bar stays willNotDraw unless E is non-null and g() is positive.
					appBarLayout.setWillNotDraw(appBarLayout.E == null || appBarLayout.g() <= 0)
					appBarLayout.requestLayout()
				}
				return insets
			}
			13 -> {
				val sheet = payload as xa.f_2
				val previousCallback = sheet.A
				// The old callback is removed before a new one is built from sheet.w and the
				// current insets, so the behavior never keeps a stale one.
				if (previousCallback != null) {
					sheet.t.U.remove(previousCallback)
				}
				val created = xa.e_2(sheet.w, insets)
				sheet.A = created
				created.e(sheet.getWindow())
				val behavior: BottomSheetBehavior<*> = sheet.t
				val callback = sheet.A
				val list = behavior.U
				// The contains check stops the same callback from being added twice.
				if (!list.contains(callback)) {
					list.add(callback)
				}
				return insets
			}
			else -> {
				val fragment = payload as BoardFragment
				val systemWindows = insets.a.f(0x87)
				val paddings = insets.a.f(8)
				fragment.contentInsets = paddings
				// The parent contract must be a BoardContainerFragment, or the cast fails before
				// the padding is reapplied.
				fragment.updateBoardPadding((fragment.getParentContract() as BoardContainerFragment).boardPadding)
				return insets
			}
		}
	}

	override fun a(): Any {
		val handle = (payload as ub.c_2).a() as tb.e_2?
				?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
		return handle
	}

	override fun b() {
		(payload as oi.e_2).javaClass
	}

	override fun c(handler: bd.s_2) {
		// e reads this handler later; until c runs, e does nothing.
		payload = handler
		Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
	}

	override fun d(playTimeNanos: Long, initialValue: t.m_2, targetValue: t.m_2, initialVelocity: t.m_2): t.m_2 {
		return (payload as oi.e_2).d(playTimeNanos, initialValue, targetValue, initialVelocity)
	}

	override fun e(bundle: Bundle, prefix: String) {
		val handler = payload as bd.s_2?
		if (handler != null) {
			try {
				val json = "\$A\$:${bundleToJson(bundle, prefix)}"
				val core = handler.a
				val elapsed = System.currentTimeMillis() - core.d
				core.p.a.a(bd.r_2(core, elapsed, json, 0))
			} catch (e: JSONException) {
			}
		}
	}

	override fun f(initialValue: t.m_2, targetValue: t.m_2, initialVelocity: t.m_2): t.m_2 {
		return (payload as oi.e_2).f(initialValue, targetValue, initialVelocity)
	}

	override fun i(initialValue: t.m_2, targetValue: t.m_2, initialVelocity: t.m_2): Long {
		return (payload as oi.e_2).i(initialValue, targetValue, initialVelocity)
	}

	override fun g(playTimeNanos: Long, initialValue: t.m_2, targetValue: t.m_2, initialVelocity: t.m_2): t.m_2 {
		return (payload as oi.e_2).g(playTimeNanos, initialValue, targetValue, initialVelocity)
	}

	override fun get(index: Int): t.v_2 {
		return payload as t.w_2
	}

	/**
	 * Requires a kind 12 map. Starting empty, "a" gets 0 and "b" gets 1, and asking for "a" again
	 * returns 0.
	 */
	fun getOrAssignId(name: String): Int {
		val ids = payload as LinkedHashMap<String, Any>
		var id = ids[name]
		if (id == null) {
			// New names get the next free index.
			id = ids.size
			ids[name] = id
		}
		return (id as Number).toInt()
	}

	override fun h(bundle: Bundle, keyName: String) {
		val creator = payload as `FragmentContractListenerImplKt$FragmentContractListener$creator$1`
		creator.v.invoke(creator.a().parseResult(bundle))
	}

	fun resolveClassDescriptor(javaClass: vn.n_2): pn.e_2? {
		val classId = javaClass.c()
		val outerClass = javaClass.a.declaringClass
		val outerKlass: vn.n_2? = if (outerClass != null) vn.n_2(outerClass) else null

		// A nested class is found by resolving its outer class first, then looking up its name in
		// that scope. If that gives no pn.e_2, the method returns null without trying classId.
		if (outerKlass != null) {
			// It is a nested class
			val container = resolveClassDescriptor(outerKlass)?.t0()
					?.a(javaClass.e(), xn.c_2.FROM_JAVA_LOADER)
			if (container is pn.e_2) return container
		} else if (classId != null) {
			val classes = payload as bo.e_2
			val class_ = nm.p_2.l0(gg.w0_2.A(classes.c(classId.b()))) as co.q_2?
			if (class_ != null) {
				return class_.x.d.v(javaClass.e(), javaClass)
			}
		}

		return null
	}

	override fun p(o: Any?) {
		(payload as s.j_2).invoke(o)
	}

	/**
	 * Loads the class named by [classId] through the held class loader and wraps the result.
	 */
	fun resolveClass(classId: po.b_2, metadataVersion: mo.f_2): ih.l_2? {
		val className = sp.p_2.Y(classId.b.a.a, '.', '$')
		// When classId.a.a.c() holds, the relative name is used alone; otherwise the package and a
		// dot are prepended.
		val fullClassName = if (classId.a.a.c()) className else "${classId.a}.$className"
		// A failed lookup yields null, which passes through both let calls to the caller.
		return gg.w0_2.J((payload as ClassLoader), (fullClassName))
				?.let { h8.j_2.C(it) }
				?.let { ih.l_2(1, it) }
	}

	companion object {
		@JvmStatic
		@Throws(JSONException::class)
		fun bundleToJson(bundle: Bundle, type: String): String {
			val json: JSONObject = JSONObject()
			val params: JSONObject = JSONObject()

			for (key in bundle.keySet()) {
				// org.json's put drops a key whose value is null, so null bundle entries are left
				// out. For example, {x=1} with type "open" gives
				// {"name":"open","parameters":{"x":1}}.
				params.put(key, bundle.get(key))
			}
			json.put("name", type)
			json.put("parameters", params)
			return json.toString();
		}
	}
}
