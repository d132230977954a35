/*
 * Stores one of several unrelated objects in data, with kind recording which role the constructor
 * chose. count is reused per role as a size, theme id, stack top, end reason or insert counter.
 * Most methods cast data to the type their role needs, so calling a method meant for another kind
 * throws ClassCastException. Kind 9 holds a bitmap map that put fills and trimCache prunes. Other
 * kinds passed to the single-int constructor get an int stack for push and pop. A char array role
 * grows through append and ensureCapacity and is returned by release, and kind 5 collects the
 * dialog settings that buildDialog applies.
 */
package app.callbacks

import android.content.Context
import android.content.DialogInterface
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.SparseArray
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.app.AlertController.RecycleListView
import androidx.recyclerview.widget.c1_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.io.Serializable
import java.lang.ref.WeakReference

/**
 * Multi-purpose holder whose role is selected by [kind].
 */
class VariantHolder : h3.q_2 {
    var kind: Int
    var count: Int = 0
    var data: Any? = null

    constructor(size: Int, kind: Int, data: Serializable?) {
        this.kind = kind
        this.count = size
        this.data = data
    }

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }
    constructor(data: Any?, count: Int, kind: Int) {
        this.kind = kind
        this.data = data
        this.count = count
    }
    constructor(data: t9.b_2?, id: Int) {
        kind = 15
        w9.z_2.g(data)
        this.data = data
        count = id
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 9 gets the map that put and trimCache expect, kind 13 gets a StringBuilder, and any
        // other kind gets a 10-slot int stack that starts empty.
        when (kind) {
            9 -> data = LinkedHashMap<j6.a_2, ArrayList<j6.f_2>>()
            13 -> {
                count = 0
                data = StringBuilder()
            }
            else -> data = IntArray(10)
        }
    }

    constructor(data: ImageView) {
        kind = 10
        count = 0
        this.data = data
    }

    /**
     * Resolves the theme for id 0 through f.h_2.e and hands it to the themed constructor below.
     */
    constructor(context: Context) : this(context, f.h_2.e(context, 0))

    constructor(state: t.i_2, endReason: Int) {
        kind = 14
        data = state
        count = endReason
    }

    fun recycleDrawable() {
        (data as ImageView).drawable?.let { k.y0_2.a(it) }
    }

    constructor(context : Context, themeResId: Int) {
        kind = 5
        // count keeps the unresolved theme id, which buildDialog later passes to f.h_2, while the
        // wrapper context uses the resolved one.
        count = themeResId
        data = f.d_2(
            ContextThemeWrapper(context, f.h_2.e(context, themeResId))
        )
    }

    /**
     * Drops cache entries whose bitmaps have been collected.
     */
    fun trimCache() {
        // Resets the insert counter, so put triggers the next trim only after ten more inserts.
        count = 0
        val iterator = (data as LinkedHashMap<j6.a_2, ArrayList<j6.f_2>>).values.iterator()
        while (iterator.hasNext()) {
            val list = iterator.next()
            // Lists of zero or one entry are removed when nm.p_2.l0 yields no entry or an entry
            // whose bitmap has been collected.
            if (list.size <= 1) {
                if ((nm.p_2.l0(list) as j6.f_2?)?.b?.get() == null) iterator.remove()
                continue
            }
            val size = list.size
            var removed = 0
            for (index in 0 until size) {
                // Every removal shifts later entries left, so subtracting removed keeps position
                // on the element that originally sat at index.
                val position = index - removed
                if (list[position].b.get() == null) {
                    list.removeAt(position)
                    removed++
                }
            }
            // A map key whose entries were all dropped is removed as well.
            if (list.isEmpty()) iterator.remove()
        }
    }

    override fun b(view: View): Boolean {
        (data as BottomSheetBehavior<*>).C(count)
        return true
    }

    fun buildDialog(): f.h_2 {
        val params = data as f.d_2
        val dialog = f.h_2(params.a, count)
        val controller = dialog.t

        // When params.e is set, the d and c branch is skipped entirely.
        if (params.e != null) controller.x = params.e
        else {
            if (params.d != null) {
                controller.d = params.d
                controller.v?.text = params.d
            }
            if (params.c != null) {
                controller.t = params.c
                controller.u?.run {
                    visibility = View.VISIBLE
                    setImageDrawable(params.c)
                }
            }
        }
        if (params.f != null) {
            controller.e_3 = params.f
            controller.w?.text = params.f
        }
        // -1, -2 and -3 are DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL,
        // each set only when its text exists.
        if (params.g != null) controller.c(-1, params.g, params.h)
        if (params.i != null) controller.c(-2, params.i, params.j)
        if (params.k != null) controller.c(-3, params.k, params.l)
        if (params.q != null || params.r != null) {
            val inflater =
                params.b.inflate(controller.B, null) as RecycleListView
            // params.v selects single-choice mode, which uses layout C; otherwise layout D is
            // used. An adapter given in params.r takes priority over building one from params.q.
            val listItemLayout: Int = if (params.v) controller.C else controller.D
            controller.y = params.r ?: f.f_2(params.a, listItemLayout, android.R.id.text1, params.q)
            controller.z = params.w
            if (params.s != null) inflater.setOnItemClickListener(f.c_2(params, controller))
            if (params.v) inflater.choiceMode = ListView.CHOICE_MODE_SINGLE
            controller.f = inflater
        }
        // params.u takes priority, and params.t is used only when u is null and t is nonzero.
        if (params.u != null) {
            controller.g = params.u
            controller.h = 0
            controller.i = false
        } else if (params.t != 0) {
            controller.g = null
            controller.h = params.t
            controller.i = false
        }
        dialog.setCancelable(params.m)
        // Outside touches cancel the dialog only if it is cancelable at all.
        if (params.m) dialog.setCanceledOnTouchOutside(true)
        dialog.setOnCancelListener(params.n)
        dialog.setOnDismissListener(params.o)
        if (params.p != null) dialog.setOnKeyListener(params.p)
        return dialog
    }

    fun ensureCapacity(index: Int, additional: Int) {
        val required = additional + index
        val array = data as CharArray
        // Grows to the larger of required and twice index. For example, with size 16, index 10 and
        // additional 8, required is 18 and the new size is 20.
        if (array.size <= required) {
            val doubled = index * 2
            data = array.copyOf(if (required < doubled) doubled else required)
        }
    }

    fun getOrCreate(key: Int): c1_2 {
        val sparseArray = data as SparseArray<c1_2>
        var fill = sparseArray[key]
        // Creates the entry on first request, so later calls with the same key return the same
        // instance.
        if (fill == null) {
            fill = c1_2()
            sparseArray.put(key, fill)
        }
        return fill
    }

    fun loadFromAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val view = data as ImageView
        val context = view.context
        val styleable = e.a_2.f
        val tintArray = r5.m_2.E(context, attrs, styleable, defStyleAttr)
        val typedArray = tintArray.q as TypedArray
        g3.u0_2.k(
            view,
            view.context,
            styleable,
            attrs,
            tintArray.q as TypedArray,
            defStyleAttr,
        )
        // The finally block makes tintArray.J() run even when loading the drawable throws.
        try {
            var drawable = view.drawable
            if (drawable == null) {
                // When the view has no drawable yet, the resource id at attribute index 1 is
                // loaded and set; -1 means the attribute is absent.
                val indexOfAttr = typedArray.getResourceId(1, -1)
                if (indexOfAttr != -1) {
                    drawable = qm.g.q(view.context, indexOfAttr)
                    if (drawable != null) view.setImageDrawable(drawable)
                }
            }
            if (drawable != null) {
                k.y0_2.a(drawable)
            }
            if (typedArray.hasValue(2)){
                m3.f_2.c(view, tintArray.r(2))
            }
            if (typedArray.hasValue(3)){
                m3.f_2.d(view, k.y0_2.c(typedArray.getInt(3, -1), null))
            }
        } finally {
            tintArray.J()
        }
    }

    fun pop(): Int {
        val array = data as IntArray
        // count is the stack top, so pop returns the last pushed value.
        return array[--count]
    }

    fun push(i: Int) {
        val array = data as IntArray
        // Doubles the array when it is full. The default 10 slots become 20 on the 11th push.
        if (count >= array.size) data = array.copyOf(array.size * 2)
        (data as IntArray)[count++] = i
    }

    /**
     * Returns the char buffer to the shared pool while the pool stays under its limit.
     */
    fun release() {
        val pool = lq.b_2.c
        val array = data as CharArray
        synchronized(pool) {
            val pooled = pool.a
            // The buffer is pooled only if the pool's running total stays below lq.a_2.a after
            // adding it. Otherwise it is simply not kept.
            if (array.size + pooled < lq.a_2.a) {
                pool.a = pooled + array.size
                (pool.b as nm.k_2<CharArray>).addLast(array)
            }
        }
    }

    @Synchronized
    fun put(key: j6.a_2, bitmap: Bitmap, value: Map<*, *>, trackTarget: Int) {
        // Entries are visited in order, skipping those whose d is above trackTarget. At the first
        // entry with d at most trackTarget, an entry for the same bitmap is replaced and any other
        // is pushed after the new one, which keeps lists ordered by descending d.
        val list = (data as LinkedHashMap<j6.a_2, ArrayList<j6.f_2>>).getOrPut(key) { arrayListOf() }
        val identity = System.identityHashCode(bitmap)
        val cacheEntry = j6.f_2(identity, WeakReference(bitmap), value, trackTarget)
        for (i in list.indices) {
            if (trackTarget < list[i].d){ continue }
            if (list[i].a == identity && list[i].b.get() === bitmap) {
                list[i] = cacheEntry
            } else {
                list.add(i, cacheEntry)
            }
            // count is checked before it is incremented, so the eleventh insert since the last
            // trim runs trimCache and resets count to 0.
            if (count++ >= 10) {
               trimCache()
            }
            return
        }
        // No entry had d at or below trackTarget, so the new entry goes at the end.
        list.add(cacheEntry)

        if (count++ >= 10) trimCache()

    }
    override fun toString(): String {
        return when (kind) {
            // Only the first count chars are written, so spare capacity is left out of the string.
            11 -> String(data as CharArray, 0, count)
            14 ->
                "AnimationResult(endReason=" + when (count) {
                    1 -> "BoundReached"
                    2 -> "Finished"
                    else -> "null"
                } + ", endState=" + data as t.i_2 + ')'
            else -> super.toString()
        }
    }

    fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener?): VariantHolder {
        val params = data as f.d_2
        // Stored in params.i and params.j, which buildDialog uses for button -2.
        params.i = params.a.getText(textId)
        params.j = listener
        return this
    }

    fun append(s: String) {
        // Returning early for an empty string avoids calling ensureCapacity at all.
        if (s.isEmpty()) return
        val length = s.length
        ensureCapacity(count, length)
        // Copies the characters at offset count, after ensureCapacity has made room, and count
        // then moves past them.
        s.toCharArray(destination = data as CharArray, destinationOffset = count, startIndex = 0)
        count += length
    }
}
