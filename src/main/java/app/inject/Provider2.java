/*
 * Common provider type for this package's wrappers; it adds nothing to RateLimiterProvider.
 */
package app.inject;

import util.function.RateLimiterProvider;

public interface Provider2 extends RateLimiterProvider {
}
