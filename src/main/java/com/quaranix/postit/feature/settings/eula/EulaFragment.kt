package com.quaranix.postit.feature.settings.eula

import app.callbacks.w_2
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.lifecycle.c1_2
import com.google.android.gms.internal.measurement.h4_2
import com.google.android.material.transition.Hold
import com.google.android.material.transition.MaterialContainerTransform
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.feature.settings.eula.databinding.FragmentEulaBinding
import dagger.hilt.android.AndroidEntryPoint
import app.markdown.render.a_2
import app.markdown.render.c_2
import app.markdown.render.f_2
import gm.j_2
import app.util2.j0_2
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.HashSet
import javax.inject.Inject
import app.measurement.e0_2
import qq.g
import tq.d_2
import tq.e_2
import tq.h_2
import tq.i_2
import tq.l_2
import tq.m_2
import tq.p_2
import tq.q_2
import tq.s_2
import tq.t_2
import tq.u_2
import tq.v_2

@AndroidEntryPoint
class EulaFragment : BaseFragment() {
    @Inject
    lateinit var renderer: e0_2

    val binding by viewBinding(FragmentEulaBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hold keeps this screen in place while the next screen's container transform plays over
        // it.
        exitTransition = Hold()
        sharedElementEnterTransition = MaterialContainerTransform()

        j0_2.y(binding.appBar)
        h4_2.b0(binding.appBar, 191, false)
        h4_2.b0(binding.eulaContainer, 239, false)
        // Lets link spans in the rendered text respond to taps.
        binding.eula.movementMethod = LinkMovementMethod()
        val context = requireContext()
        val plugins = ArrayList<c_2>(3)
        plugins.add(c_2())
        plugins.add(c_2(this))
        // Fails fast rather than building a renderer with no plugins.
        if (plugins.isEmpty()) {
            throw IllegalStateException("No plugins were added to this builder. " + "Use #usePlugin method to add them")
        }
        val processed = ArrayList<c_2>(plugins.size)
        val processing = HashSet<c_2>(3)
        for (plugin in plugins) {
            // Equality-based check, so a plugin listed twice is placed only once.
            if (!processed.contains(plugin)) {
                if (processing.contains(plugin)) {
                    throw IllegalStateException("Cyclic dependency chain found: $processing")
                }
                processing.add(plugin)
                processing.remove(plugin)
                if (!processed.contains(plugin)) {
                    // core plugins go first
                    if (c_2::class.java.isAssignableFrom(plugin.javaClass)) {
                        // Inserting at index 0 puts later plugins ahead of earlier ones. Every
                        // entry here is a c_2, so [first, second] ends up as [second, first].
                        processed.add(0, plugin)
                        continue
                    }
                    processed.add(plugin)
                }
            }
        }
        val componentProviders = ArrayList<Any>()
        val chainProviders = ArrayList<Any>()
        val renderers = ArrayList<Any>()
        val spansFactory = g.p
        val density = context.resources.displayMetrics.density
        val props = f_2()
        // Converts dp to px, rounding to the nearest pixel. At density 1.5: d = 8*1.5+0.5 = 12.5 →
        // 12, a = 36.5 → 36, b = 6.5 → 6, c = 2.0 → 2.
        props.d = (8 * density + 0.5f).toInt()
        props.a = (24 * density + 0.5f).toInt()
        props.b = (4 * density + 0.5f).toInt()
        props.c = (1 * density + 0.5f).toInt()
        // e reuses c's pixel value, and f reuses b's.
        props.e = props.c
        props.f = props.b
        val builder = hd.c_2(5)
        val mdPropsBuilder = dm.b_2(1)
        val htmlPropsBuilder = dm.b_2(0)
        for (plugin in processed) {
            when (plugin.a) {
                1 -> {
                    // A plugin whose a is 1 must carry the EulaFragment in b, otherwise this cast
                    // throws.
                    val fragment = plugin.b as EulaFragment
                    // Setting s here means the default at the null check below is skipped.
                    builder.s = w_2(14, fragment)
                }
            }
            when (plugin.a) {
                0 -> {
                    mdPropsBuilder.f(u_2::class.java, em.b_2(plugin))
                    mdPropsBuilder.f(t_2::class.java, a_2(6))
                    mdPropsBuilder.f(e_2::class.java, a_2(7))
                    mdPropsBuilder.f(tq.b_2::class.java, a_2(8))
                    mdPropsBuilder.f(d_2::class.java, a_2(9))
                    mdPropsBuilder.f(tq.f_2::class.java, a_2(10))
                    mdPropsBuilder.f(l_2::class.java, a_2(11))
                    mdPropsBuilder.f(tq.k_2::class.java, a_2(12))
                    mdPropsBuilder.f(tq.c_2::class.java, a_2(14))
                    mdPropsBuilder.f(q_2::class.java, a_2(14))
                    mdPropsBuilder.f(p_2::class.java, a_2(13))
                    mdPropsBuilder.f(v_2::class.java, a_2(0))
                    mdPropsBuilder.f(h_2::class.java, a_2(1))
                    mdPropsBuilder.f(s_2::class.java, a_2(2))
                    mdPropsBuilder.f(tq.g::class.java, a_2(3))
                    mdPropsBuilder.f(tq.r_2::class.java, a_2(4))
                    mdPropsBuilder.f(m_2::class.java, a_2(5))
                }
            }
            when (plugin.a) {
                0 -> {
                    // One instance serves both f_2 and l_2.
                    val htmlTagHandler = fm.a_2(1)
                    htmlPropsBuilder.g(t_2::class.java, fm.a_2(7))
                    htmlPropsBuilder.g(e_2::class.java, fm.a_2(3))
                    htmlPropsBuilder.g(tq.b_2::class.java, fm.a_2(0))
                    htmlPropsBuilder.g(d_2::class.java, fm.a_2(2))
                    htmlPropsBuilder.g(tq.f_2::class.java, htmlTagHandler)
                    htmlPropsBuilder.g(l_2::class.java, htmlTagHandler)
                    htmlPropsBuilder.g(p_2::class.java, fm.a_2(6))
                    htmlPropsBuilder.g(h_2::class.java, fm.a_2(4))
                    htmlPropsBuilder.g(m_2::class.java, fm.a_2(5))
                    htmlPropsBuilder.g(v_2::class.java, fm.a_2(8))
                }
            }
        }
        // Copied field by field, so builder gets its own instance and later writes to props do not
        // reach it.
        val props2 = f_2()
        props2.a = props.a
        props2.b = props.b
        props2.c = props.c
        props2.d = props.d
        props2.e = props.e
        props2.f = props.f
        // unmodifiableMap is a read-only view, not a copy, so later writes to htmlPropsBuilder.a
        // still show through.
        val imageProps = a1.c_2(15, Collections.unmodifiableMap(htmlPropsBuilder.a))
        builder.p = props2
        builder.v = imageProps
        // Defaults fill only the slots that no plugin set.
        if (builder.q == null) builder.q = fe.b_2(17)
        if (builder.r == null) builder.r = mb.e_2(21)
        if (builder.s == null) builder.s = ud.d_2(12)
        if (builder.t == null) builder.t = ud.d_2(18)
        if (builder.u == null) builder.u = mb.e_2(17)
        val configuration = c1_2(builder)
        val spanFactoryList = ArrayList<Any?>()
        spanFactoryList.addAll(componentProviders)
        for (markdownPlugin in spansFactory) {
            spanFactoryList.add(g.q.get(markdownPlugin))
        }
        val parserPlugin = e0_2(19)
        val beforeParsePlugin = r5.c_2(chainProviders, 18, Collections.EMPTY_MAP)
        qq.l_2(beforeParsePlugin)
        // Read-only view of processed, in its final order.
        val markwonVisitorFactory = Collections.unmodifiableList(processed)
        val markdown = binding.eula
        val input = resources.openRawResource(R.raw.eula)
        val markdownText = doSetMarkdown(input)

        for (plugin in markwonVisitorFactory) {
            plugin.javaClass
        }
        val renderer = g(
            spanFactoryList,
            parserPlugin,
            chainProviders
        )
        var i = 0
        // feed the text to the parser line by line
        while (true) {
            // Splits on \n, \r or \r\n. "a\r\nb" feeds "a" and then "b".
            val len = markdownText.length
            var end = -1
            for (index in i until len) {
                val c = markdownText[index]
                if (c == '\n' || c == '\r') {
                    end = index
                    break
                }
            }
            // No line break remains, so whatever text is left is sent as the last line.
            if (end == -1) {
                if (!markdownText.isEmpty()) {
                    // For "a\n", i reaches 2, which equals the length, so no empty trailing line
                    // is sent. Empty text sends nothing.
                    if (i == 0 || i < markdownText.length) {
                        // dispatch last string
                        val lastLine = markdownText.substring(
                            i
                        )
                        renderer.i(lastLine)
                    }
                }
                break
            }

            val line = markdownText.substring(i, end)
            renderer.i(line)
            i = end + 1
            // Skips the \n of a \r\n pair so it does not produce an empty line.
            if (i < markdownText.length && markdownText[end] == '\r' && markdownText[i] == '\n') {
                i = end + 2
            }
        }
        renderer.f(renderer.n)
        val parsedMarkdown = r5.c_2(renderer.k, 18, renderer.m)
        val renderPlanBuilderImpl = qq.l_2(
            parsedMarkdown
        )

        // visit the document (post processing included)
        for (visitor in renderer.o) {
            visitor.f(
                renderPlanBuilderImpl
            )
        }

        // Throws ClassCastException if the parsed root is not an i_2.
        val output = renderer.l.b as i_2

        val visitorFactoryIterator = renderers.iterator()
        if (visitorFactoryIterator.hasNext()) {
            visitorFactoryIterator.next().javaClass
            throw ClassCastException()
        }
        for (type in markwonVisitorFactory) {
            type.javaClass
        }
        val spanFactoryBuilder = dm.e_2(0)
        val imageSizeResolver = mb.e_2(12)
        val visitor = r5.i_2(
            configuration,
            spanFactoryBuilder,
            dm.h_2(),
            Collections.unmodifiableMap(
                mdPropsBuilder.a
            ),
            imageSizeResolver
        )
        visitor.T(
            output
        )
        for (type in markwonVisitorFactory) {
            type.javaClass
        }

        // Throws ClassCastException if the visitor's result is not a dm.h_2.
        val result = visitor.r as dm.h_2
        var builder2: SpannableStringBuilder =
            dm.g(
                result.o
            )
        for (span in result.p) {
            // Reapplies each collected span with its start, end and flags.
            builder2.setSpan(
                span.a,
                span.b,
                span.c,
                span.d
            )
        }

        if (TextUtils.isEmpty(
                builder2
            )
        ) {
            // If rendering produced no text, shows the raw markdown so the screen is not left
            // blank.
            if (!TextUtils.isEmpty(
                    markdownText
                )
            ) {
                // use potentially non-empty source markdown
                builder2 = SpannableStringBuilder(
                    markdownText
                )
            }
        }
        for (type in markwonVisitorFactory) {
            when (type.a) {
                0 -> {
                    val allDrawingSpans =
                        builder2.getSpans(
                            0,
                            builder2.length,
                            gm.i_2::class.java
                        )
                    if (allDrawingSpans != null) {
                        val textPaint = markdown.paint
                        for (drawingSpans in allDrawingSpans) {
                            // Width of p in the TextView's own paint, rounded to the nearest
                            // pixel. 41.6 gives 42.1, which becomes 42.
                            drawingSpans.r =
                                (textPaint.measureText(
                                    drawingSpans.p
                                ) + 0.5f).toInt()
                        }
                    }
                    val allSpans2 = builder2.getSpans(
                        0,
                        builder2.length,
                        j_2::class.java
                    )
                    if (allSpans2 != null) {
                        for (span2 in allSpans2) {
                            // Removes earlier j_2 spans so only one covers the text.
                            builder2.removeSpan(
                                span2
                            )
                        }
                    }

                    val textViewSpan = j_2()
                    WeakReference(markdown)
                    // Inclusive at both ends, so the span also grows over text inserted at either
                    // edge.
                    builder2.setSpan(
                        textViewSpan,
                        0,
                        builder2.length,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
            }
        }
        // SPANNABLE makes the TextView keep the text as a Spannable, so its spans stay attached.
        markdown.setText(builder2, TextView.BufferType.SPANNABLE)
        for (type in markwonVisitorFactory) {
            when (type.a) {
                0 -> {
                    // Keeps any movement method already set and adds link handling only when none
                    // exists.
                    if (markdown.movementMethod == null) {
                        markdown.movementMethod = LinkMovementMethod.getInstance()
                    }
                }
            }
        }

    }

    private fun doSetMarkdown(input: InputStream): String {
        // use closes the stream even if reading fails.
        return oq.b_2.c(oq.b_2.l(input)).use {
            // Reads the whole raw resource into one String.
            val buffer = it.p
            buffer.E(it.o)
            buffer.M()
        }
    }
}
