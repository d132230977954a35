package app.analytics;

/**
 * Stands for the Facebook SDK's automatic event logging, which this build does not have: it only
 * keeps the switch that the analytics consent sets.
 */
public final class Placeholder {
    public volatile boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
