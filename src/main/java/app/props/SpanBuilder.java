/*
 * SpannableStringBuilder subclass that SpannedTextBuilder.attachSpans recognizes and reads spans
 * from in reverse order.
 */
package app.props;

import android.text.SpannableStringBuilder;

public final class SpanBuilder extends SpannableStringBuilder {
    public SpanBuilder(CharSequence text) {
        super(text);
    }
}
