/*
 * Callback interface with one method that receives an Android Bundle.
 */
package app.callback2;

import android.os.Bundle;

public interface BundleListener
{
    void onBundle(Bundle bundle);
}
