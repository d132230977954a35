/*
 * Pairs an e_2 source with a Class object held in type.
 */
package app.reflect;

import po.e_2;

public final class ClassValue extends AbstractAnnotated {
    public final Class type;

    public ClassValue(e_2 annotationSource, Class clazz) {
        super(annotationSource);
        this.type = clazz;
    }
}
