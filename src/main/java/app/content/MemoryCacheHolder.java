package app.content;

import android.content.Context;

import app.ui3.CacheWeigher;

public final class MemoryCacheHolder {
    public final CacheWeigher cache;

    public MemoryCacheHolder(Context context) {
        super();
        // Takes a quarter of the app memory class (in bytes) and rounds it to a long.
        long size = kotlin.math.MathKt.roundToLong(graphics.BitmapUtilsKt.getMemoryClassBytes(context) * 0.25f);
        // Dividing by 1024 gives the cache capacity in units of 1024; for example, 8,388,608
        // becomes 8192.
        this.cache = new CacheWeigher((int) (size / 1024), 1);
    }
}
