/*
 * Callback that, on its success path, logs the time elapsed since startTime under the "Emojis"
 * tag.
 */
package app.content;

import android.os.SystemClock;

import y3.b_2;

public final class EmojiInitCallback extends b_2 {
    public final long startTime;

    public EmojiInitCallback(long startTime) {
        super();
        this.startTime = startTime;
    }

    @Override  // y3.b_2
    public void a(Throwable error) {
        if(error == null) {
            new RuntimeException("Unknown error");
        }
    }

    @Override  // y3.b_2
    public void b() {
        yq.a_2 logger = yq.c_2.b("Emojis");
        int ignored = tp.a_2.r;
        // Elapsed time is elapsedRealtime minus startTime in milliseconds, so startTime must come
        // from the same clock; e.g. start 1000 and now 1250 gives 250 ms.
        logger.c("Emojis initialized in %s", new Object[]{new tp.a_2(tb.b_2.M(SystemClock.elapsedRealtime() - this.startTime, tp.c_2.MILLISECONDS))});
    }
}
