/*
 * Pairs an e_2 source with an arbitrary Object value; the base keeps the source.
 */
package app.reflect;

import po.e_2;

public final class ObjectValue extends AbstractAnnotated {
    public final Object value;

    public ObjectValue(e_2 annotationSource, Object value) {
        super(annotationSource);
        this.value = value;
    }
}
