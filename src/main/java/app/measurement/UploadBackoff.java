/*
 * Computes the next upload time using a doubling backoff capped by maxDelay, with attemptCount
 * starting at 1 so the first delay is the base delay.
 */
package app.measurement;

import app.parcel3.NullChecks;

public final class UploadBackoff {
    public final EventManager owner;
    public int attemptCount;
    public long nextUploadTime;

    public UploadBackoff(EventManager owner) {
        this.owner = owner;
        this.attemptCount = 1;
        this.nextUploadTime = this.computeNextUploadTime();
    }

    public final long computeNextUploadTime() {
        UploadBackoff backoff = this;
        EventManager owner = backoff.owner;
        NullChecks.checkNotNull(owner);
        long baseDelay = (Long) CaptureViewState.baseDelay.get(null);
        long maxDelay = (Long) CaptureViewState.maxDelay.get(null);
        // Double the delay for every further attempt until it reaches the maximum.
        for (int n = 1; n < backoff.attemptCount; n++) {
            baseDelay += baseDelay;
            if (baseDelay >= maxDelay) {
                break;
            }
        }
        owner.getClock().getClass();
        long now = System.currentTimeMillis();
        // For example, with base 1000, max 5000 and attemptCount 4, the loop gives 2000, 4000,
        // then 8000 and breaks. min caps the delay at 5000, which is added to the current
        // wall-clock time. The early break also stops repeated doubling from overflowing.
        return Math.min(baseDelay, maxDelay) + now;
    }
}
