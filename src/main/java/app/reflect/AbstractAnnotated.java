/*
 * Base for the value holders, storing the e_2 source passed in by each subclass.
 */
package app.reflect;

import go.a_2;

import po.e_2;

public abstract class AbstractAnnotated implements a_2 {
    public final e_2 source;

    public AbstractAnnotated(e_2 annotationSource) {
        this.source = annotationSource;
    }
}
