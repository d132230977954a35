/*
 * Pairs an e_2 source with a java.lang.annotation.Annotation instance; the AbstractAnnotated base
 * keeps the source.
 */
package app.reflect;

import java.lang.annotation.Annotation;

import po.e_2;

public final class AnnotationValue extends AbstractAnnotated {
    public final Annotation annotation;

    public AnnotationValue(e_2 annotationSource, Annotation annotation) {
        super(annotationSource);
        this.annotation = annotation;
    }
}
