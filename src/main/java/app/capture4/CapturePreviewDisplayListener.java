/*
 * Watches display changes for a CapturePreviewFragment and recreates its activity when a landscape
 * display turns to the opposite landscape side. The check compares the view's current display
 * rotation with the fragment's stored rotation: they must differ, yet their normalized values must
 * agree modulo 180. Only onDisplayChanged acts; added and removed displays are ignored.
 */
package app.capture4;

import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.display.DisplayUtils;

import com.quaranix.postit.feature.capturepreview.CapturePreviewFragment;

public final class CapturePreviewDisplayListener implements DisplayManager.DisplayListener {
    public final CapturePreviewFragment fragment;

    public CapturePreviewDisplayListener(CapturePreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.hardware.display.DisplayManager.DisplayListener
    public final void onDisplayAdded(int displayId) {
    }

    @Override // android.hardware.display.DisplayManager.DisplayListener
    public final void onDisplayChanged(int displayId) {
        // Portrait flips are ignored here.
        if (this.fragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // getView is null before the fragment's view is created or after it is destroyed, and
            // then nothing happens.
            final View view = this.fragment.getView();
            if (view != null) {
                final int rotation = view.getDisplay().getRotation();
                // Recreate only on a 180 degree flip, which does not trigger a configuration change
                if (rotation != this.fragment.getRotation() && DisplayUtils.normalizeRotation(rotation) % 180 == DisplayUtils.normalizeRotation(this.fragment.getRotation()) % 180) {
                    // The activity is null while the fragment is detached, so no recreate is
                    // attempted then.
                    final FragmentActivity activity = this.fragment.getActivity();
                    if (activity != null) {
                        // From API 28 the activity is recreated at once; below that, recreate is
                        // posted to the main looper and runs only after this callback has
                        // returned.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            activity.recreate();
                        } else {
                            new Handler(activity.getMainLooper()).post(activity::recreate);
                        }
                    }
                }
            }
        }
    }

    @Override // android.hardware.display.DisplayManager.DisplayListener
    public final void onDisplayRemoved(int displayId) {
    }
}
