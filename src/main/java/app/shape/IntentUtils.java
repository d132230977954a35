package app.shape;

import android.content.Intent;

import androidx.work.Data;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * Static helpers shared by the screens: state checks and intents started outside the app's task.
 */
public final class IntentUtils {
    private IntentUtils() {
    }

    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    /** Starts the intent's activity in a task of its own. */
    public static Intent prepare(Intent intent) {
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** A copy of the elements, so the caller may change the source while walking the copy. */
    public static <T> List<T> toList(Iterable<? extends T> elements) {
        ArrayList<T> list = new ArrayList<>();
        for (T element : elements) {
            list.add(element);
        }
        return list;
    }

    /** The "latitude" and "longitude" of work data, or null when either is missing. */
    public static Pair<Double, Double> readLatLng(Data data) {
        if (!data.hasKeyWithValueOfType("latitude", Double.class)
                || !data.hasKeyWithValueOfType("longitude", Double.class)) {
            return null;
        }
        return new Pair<>(data.getDouble("latitude", 0.0), data.getDouble("longitude", 0.0));
    }
}
