/*
 * Exposes a ViewAnimators instance through a single getter.
 */
package app.ui2;

public interface HostProvider {
    ViewAnimators getHost();
}
