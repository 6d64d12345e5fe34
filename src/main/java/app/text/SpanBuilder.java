/*
 * Builds styled text by appending strings and wrapping parts of it in spans that open and close
 * like nested brackets. openSpan pushes an entry that remembers the current text length. closeSpan
 * pops the newest entry and attaches its span from that start to the current end. sizeStack holds
 * the scale factors of open RelativeSizeSpans, pushed and popped with their entries, so its last
 * element is the innermost open size.
 */
package app.text;

import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import java.util.ArrayDeque;
import java.util.Objects;

public final class SpanBuilder {

    /** The text colour when no colour span is open. */
    public int color = 0;
    public final SpannableStringBuilder text = new SpannableStringBuilder();
    public final ArrayDeque<SpanEntry> openSpans = new ArrayDeque<>();
    public final ArrayDeque<Float> sizeStack = new ArrayDeque<>();
    public final ArrayDeque<Integer> colorStack = new ArrayDeque<>();

    public final void append(String str) {
        this.text.append(str);
    }

    public final void closeSpan() {
        // removeLast throws NoSuchElementException on an empty deque, so each closeSpan needs an
        // earlier unmatched openSpan. Example: append "ab", open, append "cd", close gives a span
        // over 2 to 4.
        SpanEntry removeLast = this.openSpans.removeLast();
        // 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE: text inserted at the span start is covered, text
        // inserted at its end is not.
        this.text.setSpan(removeLast.span, removeLast.start, this.text.length(), 17);
        // The kind decides which side stack to pop; entries of kind "Object" pop neither.
        String str = removeLast.kind;
        if (!str.equals("RelativeSizeSpan")) {
            if (str.equals("ForegroundColorSpan")) {
                this.colorStack.removeLast();
            }
        } else {
            this.sizeStack.removeLast();
        }
    }

    public final void openSpan(Object obj) {
        if (obj instanceof RelativeSizeSpan) {
            this.sizeStack.addLast(Float.valueOf(((RelativeSizeSpan) obj).getSizeChange()));
        }
        // The start is taken before any text for this span is appended, so the span begins where
        // the next append lands.
        this.openSpans.addLast(new SpanEntry(this.text.length(), obj,
                obj instanceof RelativeSizeSpan ? "RelativeSizeSpan" : "Object"));
    }

    /**
     * Value record of one open span; two entries are equal when start, span and kind all match.
     */
    public static final class SpanEntry {
        public final int start;
        public final Object span;
        public final String kind;

        public SpanEntry(int start, Object span, String kind) {
            this.start = start;
            this.span = span;
            this.kind = kind;
        }

        @Override
        public final boolean equals(Object obj) {
            if (!(obj instanceof SpanEntry)) {
                return false;
            }
            SpanEntry spanEntry = (SpanEntry) obj;
            if (this.start != spanEntry.start) {
                return false;
            }
            if (!Objects.equals(this.span, spanEntry.span)) {
                return false;
            }
            if (!Objects.equals(this.kind, spanEntry.kind)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // Computes (start*31 + hash(span))*31 + hash(kind) over the same fields that equals
            // compares, with null fields hashing to 0.
            return Objects.hashCode(this.kind) + ((Objects.hashCode(this.span) + (this.start * 31)) * 31);
        }

        @Override
        public final String toString() {
            Integer valueOf = Integer.valueOf(this.start);
            Object obj = this.span;
            String str = this.kind;
            Object[] objArr = {valueOf, obj, str};
            // Fields print under the labels a, b and c, for example "SpanEntry[a=3, b=...,
            // c=Object]".
            String[] strArr = {"a", "b", "c"};
            StringBuilder sb = new StringBuilder(SpanEntry.class.getSimpleName());
            sb.append("[");
            for (int i = 0; i < 3; i++) {
                sb.append(strArr[i]);
                sb.append("=");
                sb.append(objArr[i]);
                if (i != 3 - 1) {
                    sb.append(", ");
                }
            }
            sb.append("]");
            return sb.toString();
        }
    }
}
