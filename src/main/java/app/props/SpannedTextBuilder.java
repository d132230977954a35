/*
 * Accumulates plain text in a StringBuilder and records each span of appended Spanned text on a
 * deque used as a stack, shifted to its position in the whole text. subSequence rebuilds styling
 * on demand. It picks the recorded spans that touch the requested range, restores them to push
 * order, clips them to the range and applies them to a SpannableStringBuilder. When no span
 * applies, it returns plain text. Spans can also be added directly with addSpan, which flattens
 * arrays.
 */
package app.props;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class SpannedTextBuilder implements Appendable, CharSequence {
    /**
     * Records are pushed at the head, so iterating from the head gives the newest first. Readers
     * reverse this to get the order of addition.
     */
    public final ArrayDeque spanRecords;
    public final StringBuilder text;

    public SpannedTextBuilder() {
        this.spanRecords = new ArrayDeque(8);
        this.text = new StringBuilder((CharSequence)"");
        this.attachSpans(0, (CharSequence)"");
    }

    /**
     * Nested arrays are walked recursively, so an array {a, {b, c}} pushes a, b and c with the
     * same range. Null spans and null items are skipped. A primitive array fails the Object[]
     * cast.
     */
    public static void addSpan(SpannedTextBuilder builder, Object span, int start, int end) {
        if (span != null) {
            if (span.getClass().isArray()) {
                Object[] spans = (Object[])span;
                for (Object item : spans) {
                    addSpan(builder, item, start, end);
                }
            } else {
                // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                builder.spanRecords.push(new SpanRecord(span, start, end, 33));
            }
        }

    }

    public void appendChar(char c) {
        // appendChar and append(char) add text without a span record, and existing spans keep
        // their recorded offsets.
        this.text.append(c);
    }

    public void attachSpans(int offset, CharSequence sequence) {
        if (sequence instanceof Spanned) {
            Spanned spanned = (Spanned)sequence;
            // SpanBuilder spans are pushed last to first and other Spanned types first to last,
            // which changes their relative order on the stack.
            boolean reversed = spanned instanceof SpanBuilder;
            Object[] spans = spanned.getSpans(0, spanned.length(), Object.class);
            int count;
            if (spans != null) {
                count = spans.length;
            } else {
                count = 0;
            }

            if (count > 0) {
                ArrayDeque records = this.spanRecords;
                if (reversed) {
                    for (int i = count - 1; i >= 0; i--) {
                        Object span = spans[i];
                        // offset is the builder length before the text is appended. For example, a
                        // span at 0..3 in text appended after 5 characters is recorded as 5..8.
                        int start = spanned.getSpanStart(span) + offset;
                        int end = spanned.getSpanEnd(span) + offset;
                        int flags = spanned.getSpanFlags(span);
                        records.push(new SpanRecord(span, start, end, flags));
                    }
                } else {
                    for (int i = 0; i < count; i++) {
                        Object span = spans[i];
                        int start = spanned.getSpanStart(span) + offset;
                        int end = spanned.getSpanEnd(span) + offset;
                        int flags = spanned.getSpanFlags(span);
                        records.push(new SpanRecord(span, start, end, flags));
                    }
                }
            }
        }

    }

    @Override
    public Appendable append(char c) {
        this.text.append(c);
        return this;
    }

    @Override
    public Appendable append(CharSequence sequence) {
        StringBuilder builder = this.text;
        // Spans are recorded before the append because the offset must be the length before this
        // text is added.
        this.attachSpans(builder.length(), sequence);
        builder.append(sequence);
        return this;
    }

    @Override
    public Appendable append(CharSequence sequence, int start, int end) {
        // Spans are read from the slice, so their offsets are relative to start and not to the
        // original sequence.
        CharSequence part = sequence.subSequence(start, end);
        StringBuilder builder = this.text;
        this.attachSpans(builder.length(), part);
        builder.append(part);
        return this;
    }

    @Override
    public char charAt(int index) {
        return this.text.charAt(index);
    }

    @Override
    public int length() {
        return this.text.length();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        StringBuilder builder = this.text;
        int length = builder.length();
        List records;
        // An empty, reversed or out-of-range request takes no spans. builder.subSequence then
        // throws for out-of-range bounds and returns an empty sequence when start equals end.
        if (end > start && start >= 0 && end <= length) {
            ArrayDeque allRecords = this.spanRecords;
            // For a request covering the whole text every record applies. The records are reversed
            // from stack order into the order they were pushed.
            if (start == 0 && length == end) {
                ArrayList reversedRecords = new ArrayList(allRecords);
                Collections.reverse(reversedRecords);
                records = Collections.unmodifiableList(reversedRecords);
            } else {
                ArrayList matching = new ArrayList(0);
                // descendingIterator walks from the oldest record to the newest, the same order as
                // in the whole-text case.
                Iterator iterator = allRecords.descendingIterator();
                while (iterator.hasNext()) {
                    SpanRecord record = (SpanRecord)iterator.next();
                    // keep spans that start inside, end inside, or cover the whole range
                    int recordStart = record.start;
                    // Take the range 4..8 as an example. A span at 2..6 is kept because it ends
                    // inside, 6..10 because it starts inside, and 0..10 because it covers the
                    // range. Spans at 0..4 and 8..9 are dropped.
                    if (recordStart < start || recordStart >= end) {
                        int recordEnd = record.end;
                        if ((recordEnd > end || recordEnd <= start) && (recordStart >= start || recordEnd <= end)) {
                            continue;
                        }
                    }
                    matching.add(record);
                }
                records = Collections.unmodifiableList(matching);
            }
        } else {
            records = Collections.emptyList();
        }

        if (records.isEmpty()) {
            return builder.subSequence(start, end);
        } else {
            SpannableStringBuilder result = new SpannableStringBuilder(builder.subSequence(start, end));
            int resultLength = result.length();
            for (SpanRecord record : (List<SpanRecord>) records) {
                // Offsets are shifted to the slice and clamped to its bounds. For the range 4..8,
                // a span at 2..6 becomes 0..2 and one at 6..10 becomes 2..4.
                int spanStart = Math.max(0, record.start - start);
                int spanEnd = Math.min(resultLength, record.end - start);
                result.setSpan(record.span, spanStart, spanEnd, record.flags);
            }

            return result;
        }
    }

    @Override
    public String toString() {
        // Returns the plain text only, so all spans are dropped.
        return this.text.toString();
    }

}
