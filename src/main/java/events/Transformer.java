/*
 * Maps one Object to another through a single untyped apply method.
 */
package events;

public interface  Transformer {
     Object apply(Object input);
}
