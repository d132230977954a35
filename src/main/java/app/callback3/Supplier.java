/*
 * Single-method interface whose get returns an untyped Object value on demand.
 */
package app.callback3;

public interface Supplier {
    Object get();
}
