/*
 * Single-method supplier; get returns an untyped object chosen by implementations.
 */
package util.function;

public interface RateLimiterProvider {
    Object get();
}
