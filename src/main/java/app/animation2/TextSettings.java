/*
 * Mutable holder for text, a start/end range, size and spacing.
 */
package app.animation2;

public final class TextSettings {
    public CharSequence text;
    public int start;
    public int end;
    public float size;
    public float spacing;
}
