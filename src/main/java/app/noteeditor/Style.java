/*
 * Abstract style contract: subclasses provide copying, offset shifting, overlap tests and a text
 * form.
 */
package app.noteeditor;

public abstract class Style {
    public abstract Style copy();

    public abstract boolean overlaps(Style style);

    @Override
    public abstract String toString();

    public abstract Style withOffset(int offset);
}
