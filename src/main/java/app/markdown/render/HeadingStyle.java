/*
 * Holds six heading scale factors, largest first, and per-instance nesting depth counters.
 */
package app.markdown.render;

public final class HeadingStyle {
    public static final float[] headingScales = {2.0f, 1.5f, 1.17f, 1.0f, 0.83f, 0.67f};
    public int italicDepth;
    public int strikeDepth;
    public int codeDepth;
    public int linkDepth;
    public int listDepth;
    public int quoteDepth;
}
