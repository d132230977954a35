package app.annotations.values;

/**
 * Generic AnnotationValue subtype that passes its typed value straight to the superclass.
 */
public abstract class ConstantValue<T> extends AnnotationValue {
    public ConstantValue(T value) {
        super(value);
    }
}
