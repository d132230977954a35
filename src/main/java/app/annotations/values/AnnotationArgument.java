/*
 * Abstract base with no members or constructor logic of its own.
 */
package app.annotations.values;

public abstract class AnnotationArgument {
}
