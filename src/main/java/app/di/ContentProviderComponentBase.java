/*
 * Member-less abstract base that only gathers entry-point interfaces, including the note widget's
 * and the export content provider's, for a subclass to implement.
 */
package app.di;

import com.quaranix.postit.persistence.export.ExportContentProvider;

import app.analytics.MarkerInterface;

public abstract class ContentProviderComponentBase implements CameraController,
        MarkerInterface, fk.a_2, gk.g,
        hk.r_2, app.notewidget.WidgetEntryPoint, ExportContentProvider.ProviderEntryPoint, xl.a_2,
        dagger.hilt.android.internal.managers.d_2, dagger.hilt.android.internal.managers.l_2, bm.a_2 {
    public ContentProviderComponentBase() {
        super();
    }
}
