/*
 * Exposes a reflective Annotation as an ElementSource, keeping it unchanged in a final field.
 */
package app.annotations;

import java.lang.annotation.Annotation;

import descriptors.ElementSource;

public final class AnnotationWrapper implements ElementSource {
    public final Annotation annotation;

    public AnnotationWrapper(Annotation annotation) {
        this.annotation = annotation;
    }
}
