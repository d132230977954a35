/*
 * Holds a kind tag and a state object set by one of two constructors, and provides the code-block
 * rendering that MarkdownNodeRenderer uses for kinds 10 and 11. The no-argument form sets kind 0
 * with an empty ArrayList that TextNodeRenderer reads as its list; the EulaFragment form sets kind
 * 1 and stores the fragment. The configure and apply hooks have empty bodies.
 */
package app.markdown.render;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.quaranix.postit.feature.settings.eula.EulaFragment;

import app.props.h_2;

import java.util.ArrayList;

import app.core.i_2;

public final class MarkdownPlugin {
    public final int kind;
    public final Object state;


    public MarkdownPlugin() {
        this.kind = 0;
        this.state = new ArrayList<>(0);
    }


    public static void renderCodeBlock(i_2 delegateHolder, String info, String code, tq.a_2 block) {
        delegateHolder.u();
        int textLength = delegateHolder.I();
        h_2 spannedTextBuilder = (h_2)delegateHolder.r;
        StringBuilder sb = spannedTextBuilder.o;
        sb.append('\u00a0');
        sb.append('\n');
        // b() receives the sb length right after the non-breaking space and newline, which is the
        // offset where the code text starts.
        spannedTextBuilder.b(sb.length(), code);
        sb.append((CharSequence)code);
        delegateHolder.u();
        spannedTextBuilder.a('\u00a0');
        dm.e_2 propertyBag = (dm.e_2)delegateHolder.q;
        // info may be null, which is what indented code passes.
        MarkdownPropKeys.codeBlockInfoKey.b(propertyBag, info);
        delegateHolder.P(block, textLength);
        delegateHolder.q(block);
    }


    public final void applyTextView(TextView textView) {
    }


    public final void applySpannable(TextView textView, SpannableStringBuilder spannableStringBuilder) {
    }


    public final void configureBuilder(hd.c_2 reportContext) {
    }


    public final void configureTextVisitor(dm.b_2 configurator) {
    }


    public final void configureVisitor(dm.b_2 configurator) {
    }


    public MarkdownPlugin(EulaFragment eulaFragment) {
        this.kind = 1;
        this.state = eulaFragment;
    }
}
