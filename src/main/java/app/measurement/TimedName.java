/*
 * Pairs a name with the elapsedRealtime reading taken when the object is built, a clock that
 * ignores wall-clock changes.
 */
package app.measurement;

import android.os.SystemClock;

public final class TimedName {
    public final String name;
    public final long timestamp;

    public TimedName(EventManager eventManager, String name) {
        this.name = name;
        eventManager.getClock().getClass();
        this.timestamp = SystemClock.elapsedRealtime();
    }
}
