/*
 * Parcelable base that adds an abstract size accessor for subclasses to define.
 */
package app.noteeditor;

public abstract class SizedParcelable extends AbstractParcelable {
    public abstract int getSize();
}
